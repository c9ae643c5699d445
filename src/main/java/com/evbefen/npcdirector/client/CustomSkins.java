package com.evbefen.npcdirector.client;

import com.evbefen.npcdirector.NpcDirector;
import com.evbefen.npcdirector.skin.SkinPng;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Imported skins received from the server, keyed by the hash of their PNG. Each one is checked
 * again here and registered as a texture; ClientSkins finds it by the NPC's synced hash.
 */
public final class CustomSkins {

    /** A registered custom skin: its texture id and the skin info to render it with. */
    public record Entry(Identifier texture, ClientSkins.Info info) {}

    private static final Map<String, Entry> SKINS = new HashMap<>();

    private CustomSkins() {}

    /** Keeps the PNG only when it passes SkinPng.check and its bytes hash to the given hash. */
    public static void receive(String hash, byte[] png) {
        // The hash is recomputed from the bytes, so a PNG sent under another skin's hash is
        // dropped and never stored under that key.
        if (SkinPng.check(png) != SkinPng.Problem.NONE || !SkinPng.hash(png).equals(hash)) {
            NpcDirector.LOGGER.warn("Custom skin {} rejected", hash);
            return;
        }
        // A hash already registered keeps its first texture; a repeated copy registers nothing
        // new.
        if (SKINS.containsKey(hash)) return;
        // The hash is part of the texture path, so each distinct PNG gets its own texture id.
        Identifier texture = Identifier.fromNamespaceAndPath(NpcDirector.MOD_ID, "custom_skin/" + hash);
        try {
            Minecraft.getInstance().getTextureManager().register(texture,
                    new DynamicTexture(texture::toString, NativeImage.read(png)));
        } catch (IOException e) {
            NpcDirector.LOGGER.warn("Custom skin {} unreadable: {}", hash, e.getMessage());
            // Nothing is stored on a read failure, so get keeps returning null for this hash.
            return;
        }
        // Wide arms by default; ClientSkins.slim applies the admin's forced arm model on top.
        PlayerSkin skin = new PlayerSkin(texture, null, null, PlayerModelType.WIDE, true);
        SKINS.put(hash, new Entry(texture, new ClientSkins.Info(() -> skin, false)));
    }

    /** The skin registered under the hash, or null while it has not arrived. */
    public static Entry get(String hash) {
        return SKINS.get(hash);
    }
}
