/*
 * Stand-in for Minecraft's DamageTypeTags, written from NPC Director's calls. Not Mojang's code.
 */
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageSource;

public final class DamageTypeTags {
    public static final TagKey<DamageSource.Type> BYPASSES_INVULNERABILITY =
            new TagKey<>(Identifier.withDefaultNamespace("bypasses_invulnerability"));

    private DamageTypeTags() {
    }
}
