/*
 * Stand-in for Minecraft's registries: id <-> value, in registration order. Written from NPC
 * Director's calls, not Mojang's code.
 */
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new LinkedHashMap<>();

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return register(registry, key.identifier(), value);
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }

    public Identifier getKey(T value) { return byValue.get(value); }

    /**
     * Unknown ids always give null here. Minecraft's defaulted registries, such as items, give
     * their default entry instead.
     */
    public T getValue(Identifier id) { return byId.get(id); }

    public boolean containsKey(Identifier id) { return byId.containsKey(id); }
}
