/*
 * Stand-in (a working replacement) for Mojang's DataFixerUpper serialization, over gson JSON.
 * Written from NPC Director's calls, not Mojang's code.
 */
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public final class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;
    private final boolean optional;
    private final A defaultValue;

    MapCodec(String name, Codec<A> codec, boolean optional, A defaultValue) {
        this.name = name;
        this.codec = codec;
        this.optional = optional;
        this.defaultValue = defaultValue;
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        // This always writes the field, even when an optional field holds its default, which
        // DataFixerUpper leaves out.
        return new RecordCodecBuilder<>(this::decode, (object, json) -> json.add(name, codec.encode(getter.apply(object))));
    }

    private A decode(JsonObject json) {
        JsonElement element = json.get(name);
        if (element == null) {
            if (optional) {
                return defaultValue;
            }
            throw new IllegalArgumentException("Missing field '" + name + "'");
        }
        try {
            return codec.decode(element);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Field '" + name + "': " + e.getMessage(), e);
        }
    }
}
