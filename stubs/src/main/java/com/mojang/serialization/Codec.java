/*
 * Stand-in (a working replacement) for Mojang's DataFixerUpper serialization, over gson JSON.
 * Written from NPC Director's calls, not Mojang's code.
 */
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public interface Codec<A> {
    Codec<String> STRING = of(JsonPrimitive::new, json -> {
        if (json == null || !json.isJsonPrimitive() || !json.getAsJsonPrimitive().isString()) {
            throw new IllegalArgumentException("Not a string: " + json);
        }
        return json.getAsString();
    });

    /**
     * These go straight to gson and throw IllegalArgumentException on bad input; DataFixerUpper's
     * Codec works through DynamicOps and reports errors in a DataResult.
     */
    JsonElement encode(A value);

    A decode(JsonElement json);

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return of(map -> {
            JsonObject json = new JsonObject();
            map.forEach((key, value) -> json.add(keys.encode(key).getAsString(), values.encode(value)));
            return json;
        }, json -> {
            if (json == null || !json.isJsonObject()) {
                throw new IllegalArgumentException("Not a JSON object: " + json);
            }
            Map<K, V> map = new LinkedHashMap<>();
            json.getAsJsonObject().entrySet().forEach(entry ->
                    map.put(keys.decode(new JsonPrimitive(entry.getKey())), values.decode(entry.getValue())));
            return map;
        });
    }

    default Codec<List<A>> listOf() {
        return of(list -> {
            JsonArray json = new JsonArray();
            list.forEach(value -> json.add(encode(value)));
            return json;
        }, json -> {
            if (json == null || !json.isJsonArray()) {
                throw new IllegalArgumentException("Not a JSON array: " + json);
            }
            List<A> list = new ArrayList<>();
            json.getAsJsonArray().forEach(element -> list.add(decode(element)));
            return list;
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this, false, null);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new MapCodec<>(name, this, true, defaultValue);
    }

    private static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, A> decoder) {
        return new Codec<>() {
            @Override
            public JsonElement encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(JsonElement json) {
                return decoder.apply(json);
            }
        };
    }
}
