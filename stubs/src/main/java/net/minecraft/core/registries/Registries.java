/*
 * Stand-in for Minecraft's registry keys, written from NPC Director's calls. Not Mojang's code.
 */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;

public final class Registries {
    public static final ResourceKey<Registry<EntityType<?>>> ENTITY_TYPE =
            new ResourceKey<>(Identifier.withDefaultNamespace("root"), Identifier.withDefaultNamespace("entity_type"));

    private Registries() {
    }
}
