/*
 * Stand-in for Minecraft's SynchedEntityData: the entity's synced values, ids counted per class
 * hierarchy. In the one-process stand-in the client reads the same values. Written from NPC
 * Director's calls, not Mojang's code.
 */
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

public final class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final Entity entity;
    private final Map<Integer, Object> values;

    private SynchedEntityData(Entity entity, Map<Integer, Object> values) {
        this.entity = entity;
        this.values = values;
    }

    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int base = 0;
        for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
            if (ID_COUNTS.containsKey(c)) {
                base = ID_COUNTS.get(c);
                break;
            }
        }
        int id = ID_COUNTS.getOrDefault(owner, base);
        ID_COUNTS.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        // An id never defined on this entity gives null here, where Minecraft's lookup into its
        // array of defined items fails instead.
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!value.equals(values.put(accessor.id(), value))) entity.onSyncedDataUpdated(accessor);
    }

    public static final class Builder {
        private final Entity entity;
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(Entity entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.put(accessor.id(), value) != null) throw new IllegalArgumentException("Duplicate id " + accessor.id());
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(entity, values); }
    }
}
