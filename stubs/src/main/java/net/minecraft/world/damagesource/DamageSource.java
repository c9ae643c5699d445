/*
 * Stand-in for Minecraft's DamageSource: a type (mob or player attack, or the void, which bypasses
 * invulnerability) and the attacker. Written from NPC Director's calls, not Mojang's code.
 */
package net.minecraft.world.damagesource;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public record DamageSource(Type type, Entity entity) {
    public enum Type { MOB_ATTACK, PLAYER_ATTACK, OUT_OF_WORLD }

    public Entity getEntity() { return entity; }

    /**
     * Any other tag gives false here; Minecraft checks the damage type's tags.
     */
    public boolean is(TagKey<Type> tag) {
        return tag == DamageTypeTags.BYPASSES_INVULNERABILITY && type == Type.OUT_OF_WORLD;
    }
}
