/*
 * Stand-in for Minecraft's Language: the en_us table merged from every
 * assets/<namespace>/lang/en_us.json on the classpath. Written for NPC Director, not Mojang's code.
 */
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.packs.resources.ClasspathResources;

public final class Language {
    private static Language instance;

    private final Map<String, String> table;

    private Language(Map<String, String> table) {
        this.table = table;
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = load("en_us");
        return instance;
    }

    private static Language load(String code) {
        Map<String, String> table = new HashMap<>();
        ClasspathResources.list("assets", "lang").forEach((id, url) -> {
            if (!id.getPath().equals(code + ".json")) return;
            // A lang file that fails to read or parse is skipped without any log here. Minecraft's
            // loader logs an error for it.
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive()) table.put(e.getKey(), e.getValue().getAsString());
                }
            } catch (Exception ignored) {
                // an unreadable lang file adds nothing
            }
        });
        return new Language(table);
    }

    public String getOrDefault(String key, String fallback) {
        return table.getOrDefault(key, fallback);
    }

    public boolean has(String key) { return table.containsKey(key); }
}
