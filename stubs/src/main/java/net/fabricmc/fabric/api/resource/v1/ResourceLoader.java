/*
 * Stand-in for Fabric's ResourceLoader: the reload listeners registered for a pack type. Written
 * from NPC Director's calls, not Fabric's code.
 */
package net.fabricmc.fabric.api.resource.v1;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;

public final class ResourceLoader {
    private static final Map<PackType, ResourceLoader> LOADERS = new EnumMap<>(PackType.class);

    private final Map<Identifier, PreparableReloadListener> listeners = new LinkedHashMap<>();

    public static ResourceLoader get(PackType type) { return LOADERS.computeIfAbsent(type, t -> new ResourceLoader()); }

    public void registerReloadListener(Identifier id, PreparableReloadListener listener) { listeners.put(id, listener); }

    public Iterable<PreparableReloadListener> listeners() { return listeners.values(); }
}
