/*
 * Stand-in for Minecraft's built-in registries: a few vanilla items and sounds, and the entity
 * types the host and the mod register. Written for NPC Director, not Mojang's code.
 */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>();
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();

    static {
        // Only a few vanilla entries are registered here.
        Items.bootstrap();
        SoundEvents.bootstrap();
        EntityType.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
