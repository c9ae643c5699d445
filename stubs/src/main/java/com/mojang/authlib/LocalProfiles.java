/*
 * Plain stand-in for Mojang's profile lookup and session services (the sign-in service): it answers
 * from profiles.json in the run folder, [{"name", "id", "textures"}], and reaches no server. A name
 * not listed is a ProfileNotFoundException. Written for NPC Director, not Mojang's code.
 */
package com.mojang.authlib;

import com.google.common.collect.ImmutableMultimap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.minecraft.SessionService;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;
import com.mojang.authlib.services.ProfileNotFoundException;
import com.mojang.authlib.services.ProfileResult;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class LocalProfiles implements GameProfileRepository, SessionService {
    private final List<GameProfile> profiles = new ArrayList<>();

    public LocalProfiles(Path file) {
        // With no profiles.json every lookup fails, where Mojang's services would ask their
        // server.
        if (!Files.isRegularFile(file)) return;
        try {
            for (JsonElement element : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                JsonObject entry = element.getAsJsonObject();
                String textures = entry.has("textures") ? entry.get("textures").getAsString() : "";
                profiles.add(new GameProfile(UUID.fromString(entry.get("id").getAsString()), entry.get("name").getAsString(),
                        new PropertyMap(textures.isEmpty() ? ImmutableMultimap.of()
                                : ImmutableMultimap.of("textures", new Property("textures", textures)))));
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Bad " + file + ": " + e.getMessage(), e);
        }
    }

    /** The listed profile of that name (any case), or null. */
    public GameProfile byName(String name) {
        return profiles.stream().filter(p -> p.name().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public void findProfilesByNames(String[] names, ProfileLookupCallback callback) {
        for (String name : names) {
            GameProfile profile = byName(name);
            if (profile == null) callback.onProfileLookupFailed(name, new ProfileNotFoundException("Profile not found: " + name));
            else callback.onProfileLookupSucceeded(profile.name(), profile.id());
        }
    }

    @Override
    public ProfileResult fetchProfile(UUID id, boolean requireSecure) {
        return profiles.stream().filter(p -> p.id().equals(id)).findFirst().map(ProfileResult::new).orElse(null);
    }
}
