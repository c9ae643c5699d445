/*
 * Stand-in for Minecraft's ExtraCodecs (over the DataFixerUpper serialization stand-in), written from
 * NPC Director's calls. Not Mojang's code.
 */
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;

public final class ExtraCodecs {
    public static final Codec<JsonElement> JSON = new Codec<>() {
        @Override
        public JsonElement encode(JsonElement value) {
            return value;
        }

        @Override
        public JsonElement decode(JsonElement json) {
            return json;
        }
    };

    private ExtraCodecs() {
    }
}
