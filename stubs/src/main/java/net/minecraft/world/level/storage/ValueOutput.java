/*
 * Stand-in for Minecraft's ValueOutput, writing into a JSON object. Written from NPC Director's
 * calls, not Mojang's code.
 */
package net.minecraft.world.level.storage;

import com.google.gson.JsonObject;

public final class ValueOutput {
    private final JsonObject json;

    public ValueOutput(JsonObject json) {
        this.json = json;
    }

    public JsonObject json() { return json; }

    public void putString(String key, String value) { json.addProperty(key, value); }

    public void putInt(String key, int value) { json.addProperty(key, value); }

    public void putFloat(String key, float value) { json.addProperty(key, value); }

    public void putBoolean(String key, boolean value) { json.addProperty(key, value); }

    public ValueOutput child(String key) {
        JsonObject child = new JsonObject();
        json.add(key, child);
        return new ValueOutput(child);
    }
}
