/*
 * Stand-in for Minecraft's SoundEvents: a few vanilla sounds. Written for NPC Director, not
 * Mojang's code.
 */
package net.minecraft.sounds;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    private SoundEvents() {
    }

    public static void bootstrap() {
        // Only six sounds; Minecraft registers them all.
        for (String name : new String[] {"entity.villager.ambient", "entity.villager.yes", "entity.villager.no",
                "entity.cat.ambient", "block.note_block.bell", "entity.experience_orb.pickup"}) {
            Identifier id = Identifier.withDefaultNamespace(name);
            Registry.register(BuiltInRegistries.SOUND_EVENT, id, new SoundEvent(id));
        }
    }
}
