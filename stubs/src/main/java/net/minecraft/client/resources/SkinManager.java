/*
 * Plain stand-in for Minecraft's SkinManager: it reads the skin URL and arm model from a profile's
 * textures value and names the texture after the URL's last segment; nothing is downloaded.
 * Written from NPC Director's calls, not Mojang's code.
 */
package net.minecraft.client.resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public class SkinManager {
    /** Every profile asked for, in order. */
    public final List<GameProfile> requested = new ArrayList<>();

    /**
     * requireSecure is ignored; Minecraft's lookup uses it to refuse unsigned textures.
     */
    public Supplier<PlayerSkin> createLookup(GameProfile profile, boolean requireSecure) {
        requested.add(profile);
        PlayerSkin skin = DefaultPlayerSkin.getDefaultSkin();
        for (Property property : profile.properties().get("textures")) {
            try {
                JsonObject json = JsonParser.parseString(new String(Base64.getDecoder().decode(property.value()),
                        StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("textures").getAsJsonObject("SKIN");
                String url = json.get("url").getAsString();
                boolean slim = json.has("metadata") && "slim".equals(json.getAsJsonObject("metadata").get("model").getAsString());
                Identifier texture = Identifier.withDefaultNamespace("skins/" + url.substring(url.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT));
                skin = new PlayerSkin(texture, null, null, slim ? PlayerModelType.SLIM : PlayerModelType.WIDE, true);
            } catch (RuntimeException unreadable) {
                // the default skin stays
            }
        }
        PlayerSkin found = skin;
        return () -> found;
    }
}
