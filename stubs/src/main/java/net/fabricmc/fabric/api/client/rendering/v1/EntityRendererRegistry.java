/*
 * Stand-in for Fabric's EntityRendererRegistry: the renderer of each entity type, made on first
 * use. Written from NPC Director's calls, not Fabric's code.
 */
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRendererRegistry {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();
    private static final Map<EntityType<?>, EntityRenderer<?, ?>> RENDERERS = new HashMap<>();

    private EntityRendererRegistry() {
    }

    public static <E extends Entity> void register(EntityType<? extends E> type, EntityRendererProvider<E> provider) {
        PROVIDERS.put(type, provider);
    }

    /** The renderer for the entity, or null when its type has none. */
    @SuppressWarnings("unchecked")
    public static <E extends Entity> EntityRenderer<E, ?> renderer(E entity) {
        EntityRendererProvider<E> provider = (EntityRendererProvider<E>) PROVIDERS.get(entity.getType());
        if (provider == null) return null;
        return (EntityRenderer<E, ?>) RENDERERS.computeIfAbsent(entity.getType(),
                type -> provider.create(new EntityRendererProvider.Context()));
    }
}
