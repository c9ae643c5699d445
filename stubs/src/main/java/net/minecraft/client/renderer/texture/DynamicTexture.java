/*
 * Stand-in for Minecraft's DynamicTexture (an image made at run time), written from NPC Director's
 * calls. Not Mojang's code.
 */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    /**
     * Ignores both arguments; Minecraft uploads the pixels.
     */
    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
    }
}
