/*
 * Stand-in for Minecraft's LookAtPlayerGoal: while an entity of the given kind is within range, the
 * mob faces the nearest one. Written from NPC Director's calls, not Mojang's code.
 */
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    private final Mob mob;
    private final Class<? extends LivingEntity> lookAtType;
    private final float lookDistance;
    private Entity target;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        target = null;
        for (LivingEntity other : mob.level().getEntitiesOfClass(lookAtType, mob.getBoundingBox().inflate(lookDistance))) {
            if (other != mob && other.isAlive() && other.distanceTo(mob) <= lookDistance
                    && (target == null || other.distanceTo(mob) < target.distanceTo(mob))) {
                target = other;
            }
        }
        return target != null;
    }

    @Override
    public void tick() { mob.lookAt(target); }
}
