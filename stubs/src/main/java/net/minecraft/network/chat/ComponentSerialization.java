/*
 * Stand-in for Minecraft's ComponentSerialization: a component travels as JSON text (literal or
 * translatable with fallback and arguments, colour, siblings). Written from NPC Director's calls,
 * not Mojang's code.
 */
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    /**
     * Components go over the buffer as one JSON string of at most 262144 characters. Minecraft's
     * stream codec writes them as NBT instead.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(
            (buffer, component) -> buffer.writeUtf(toJson(component).toString(), 262144),
            buffer -> fromJson(JsonParser.parseString(buffer.readUtf(262144))));

    private ComponentSerialization() {
    }

    public static JsonElement toJson(Component component) {
        JsonObject json = new JsonObject();
        if (component.getContents() instanceof TranslatableContents tc) {
            json.addProperty("translate", tc.getKey());
            if (tc.getFallback() != null) json.addProperty("fallback", tc.getFallback());
            JsonArray with = new JsonArray();
            for (Object arg : tc.getArgs()) {
                if (arg instanceof Component c) with.add(toJson(c));
                else with.add(String.valueOf(arg));
            }
            json.add("with", with);
        } else {
            json.addProperty("text", component.getContents().resolve());
        }
        // Only the colour is kept from the style, so bold, click events and other Minecraft style
        // fields never travel. The colour is written as a plain number, where Minecraft's JSON
        // uses a colour name or a "#RRGGBB" string.
        TextColor color = component.getStyle().getColor();
        if (color != null) json.addProperty("color", color.getValue());
        if (!component.getSiblings().isEmpty()) {
            JsonArray extra = new JsonArray();
            for (Component sibling : component.getSiblings()) extra.add(toJson(sibling));
            json.add("extra", extra);
        }
        return json;
    }

    public static MutableComponent fromJson(JsonElement element) {
        if (element.isJsonPrimitive()) return Component.literal(element.getAsString());
        JsonObject json = element.getAsJsonObject();
        MutableComponent component;
        if (json.has("translate")) {
            JsonArray with = json.has("with") ? json.getAsJsonArray("with") : new JsonArray();
            Object[] args = new Object[with.size()];
            for (int i = 0; i < args.length; i++) {
                args[i] = with.get(i).isJsonPrimitive() ? with.get(i).getAsString() : fromJson(with.get(i));
            }
            String fallback = json.has("fallback") ? json.get("fallback").getAsString() : null;
            component = new MutableComponent(new TranslatableContents(json.get("translate").getAsString(), fallback, args));
        } else {
            component = new MutableComponent(new PlainTextContents(json.get("text").getAsString()));
        }
        if (json.has("color")) component.setStyle(Style.EMPTY.withColor(TextColor.fromRgb(json.get("color").getAsInt())));
        if (json.has("extra")) {
            for (JsonElement sibling : json.getAsJsonArray("extra")) component.append(fromJson(sibling));
        }
        return component;
    }
}
