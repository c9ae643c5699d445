/*
 * Stand-in for Minecraft's ValueInput, reading from a JSON object; a missing or mistyped value
 * gives the default. Written from NPC Director's calls, not Mojang's code.
 */
package net.minecraft.world.level.storage;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Optional;
import java.util.function.Function;

/**
 * A final class over a JSON object in this stub, unlike Minecraft, where ValueInput is an
 * interface backed by NBT tags.
 */
public final class ValueInput {
    private final JsonObject json;

    public ValueInput(JsonObject json) {
        this.json = json;
    }

    private <T> T read(String key, T fallback, Function<JsonElement, T> reader) {
        JsonElement element = json.get(key);
        if (element == null || !element.isJsonPrimitive()) return fallback;
        try {
            return reader.apply(element);
        } catch (RuntimeException wrongType) {
            return fallback;
        }
    }

    public String getStringOr(String key, String fallback) {
        return read(key, fallback, e -> e.getAsJsonPrimitive().isString() ? e.getAsString() : fallback);
    }

    public int getIntOr(String key, int fallback) {
        return read(key, fallback, e -> e.getAsJsonPrimitive().isNumber() ? e.getAsInt() : fallback);
    }

    public float getFloatOr(String key, float fallback) {
        return read(key, fallback, e -> e.getAsJsonPrimitive().isNumber() ? e.getAsFloat() : fallback);
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return read(key, fallback, e -> e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : fallback);
    }

    public Optional<ValueInput> child(String key) {
        JsonElement element = json.get(key);
        return element != null && element.isJsonObject() ? Optional.of(new ValueInput(element.getAsJsonObject())) : Optional.empty();
    }
}
