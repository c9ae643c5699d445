package com.evbefen.npcdirector.client;

import com.google.common.collect.ImmutableMultimap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;
import com.evbefen.npcdirector.entity.QuestNpcEntity;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Resolves the skin of a {@link QuestNpcEntity} for rendering. The skin is
 * either a custom one identified by its PNG hash, or built client-side from
 * the synchronized textures value; anything else falls back to the default skin.
 */
public final class ClientSkins {

    public record Info(Supplier<PlayerSkin> skin, boolean slim) {}

    private static final Info DEFAULT = new Info(DefaultPlayerSkin::getDefaultSkin, false);
    private static final Map<String, Info> CACHE = new HashMap<>();

    private ClientSkins() {}

    /** Skin + model resolved for the NPC, with a per-texture cache. */
    public static Info of(QuestNpcEntity npc) {
        // Admin custom skin — buscada por hash del PNG; mientras no esté se
        // usa DEFAULT sin cachearlo.
        String customHash = npc.getSyncedSkinPngHash();
        if (!customHash.isEmpty()) {
            CustomSkins.Entry custom = CustomSkins.get(customHash);
            // DEFAULT is not cached here, so the skin shows up as soon as its PNG arrives.
            return custom == null ? DEFAULT : custom.info();
        }

        String textures = npc.getSyncedSkinTexture();
        if (textures.isEmpty()) return DEFAULT;
        Info cached = CACHE.get(textures);
        if (cached != null) return cached;
        // Once more than 64 entries are stored the whole cache is cleared instead of evicting
        // single entries.
        if (CACHE.size() > 64) CACHE.clear();
        Info built = build(npc, textures);
        CACHE.put(textures, built);
        return built;
    }

    /** Skin to render the NPC with, using the arm model that applies. */
    public static PlayerSkin resolve(QuestNpcEntity npc) {
        Info info = of(npc);
        PlayerSkin base = info.skin().get();
        PlayerModelType model = slim(npc, info) ? PlayerModelType.SLIM : PlayerModelType.WIDE;
        // The stored skin is reused when its model already matches; otherwise a copy is built with
        // only the model changed.
        if (base.model() == model) return base;
        return new PlayerSkin(base.body(), base.cape(), base.elytra(), model, base.secure());
    }

    /** Arm style: forced by the admin, or the one from the texture. */
    public static boolean slim(QuestNpcEntity npc, Info info) {
        int forced = npc.getSyncedArmModel();
        // 1 forces wide arms and 2 forces slim; any other value uses the texture metadata.
        if (forced == 1) return false;
        if (forced == 2) return true;
        return info.slim();
    }

    /** Drops all cached skins. */
    public static void clear() {
        CACHE.clear();
    }

    /**
     * Confianza en la URL de textura: http o https y hosts de Minecraft/Mojang.
     */
    private static boolean trusted(String url) {
        try {
            URI uri = new URI(url);
            String host = uri.getHost();
            // The scheme must be http or https; host matching is exact-suffix, so "evil-minecraft.net"
            // does not match ".minecraft.net".
            return ("https".equalsIgnoreCase(uri.getScheme()) || "http".equalsIgnoreCase(uri.getScheme())) && host != null
                    && (host.equals("textures.minecraft.net")
                    || host.endsWith(".minecraft.net")
                    || host.endsWith(".mojang.com"));
        } catch (URISyntaxException | NullPointerException e) {
            return false;
        }
    }

    private static Info build(QuestNpcEntity npc, String textures) {
        try {
            // The textures value is Base64 JSON; a decode or parse failure falls through to the
            // catch and returns DEFAULT.
            String json = new String(Base64.getDecoder().decode(textures), StandardCharsets.UTF_8);
            JsonObject skin = JsonParser.parseString(json).getAsJsonObject()
                    .getAsJsonObject("textures").getAsJsonObject("SKIN");
            if (skin == null || !skin.has("url") || !trusted(skin.get("url").getAsString())) {
                return DEFAULT;
            }
            boolean slim = skin.has("metadata")
                    && skin.getAsJsonObject("metadata").has("model")
                    && "slim".equals(skin.getAsJsonObject("metadata").get("model").getAsString());

            UUID uuid;
            try {
                uuid = UUID.fromString(npc.getSyncedSkinUuid());
            } catch (IllegalArgumentException e) {
                // A non-UUID skin id is replaced by a stable name-based UUID from the textures
                // value, so the same texture always gets the same UUID.
                uuid = UUID.nameUUIDFromBytes(("NPCDirector:" + textures).getBytes(StandardCharsets.UTF_8));
            }
            String name = npc.getSyncedSkinName();
            GameProfile profile = new GameProfile(uuid, name.isEmpty() ? "NPC" : name,
                    new PropertyMap(ImmutableMultimap.of("textures", new Property("textures", textures))));

            // The lookup supplier is cached per texture, not the resolved skin, so the skin can
            // finish loading later.
            Supplier<PlayerSkin> lookup = Minecraft.getInstance().getSkinManager().createLookup(profile, false);
            return new Info(lookup, slim);
        } catch (RuntimeException e) {
            return DEFAULT;
        }
    }
}
