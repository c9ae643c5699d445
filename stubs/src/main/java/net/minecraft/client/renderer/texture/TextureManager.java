/*
 * Plain stand-in for Minecraft's TextureManager: it records the textures registered. Written from
 * NPC Director's calls, not Mojang's code.
 */
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public void register(Identifier id, AbstractTexture texture) { textures.put(id, texture); }
}
