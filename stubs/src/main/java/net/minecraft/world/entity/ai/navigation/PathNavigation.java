/*
 * Stand-in for Minecraft's PathNavigation: straight-line walking over the flat world, at
 * speedModifier x movement speed blocks per tick. Written from NPC Director's calls, not
 * Mojang's code.
 */
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 target;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        this.target = new Vec3(x, y, z);
        this.speedModifier = speedModifier;
        // Always true in this stub, where Minecraft returns false when no path is found.
        return true;
    }

    public void stop() { target = null; }

    public boolean isDone() { return target == null; }

    public void tick() {
        if (target == null) return;
        double dx = target.x() - mob.getX(), dz = target.z() - mob.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        double step = speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        if (distance <= step) {
            mob.setPos(target.x(), mob.getY(), target.z());
            target = null;
            return;
        }
        mob.setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
        mob.setPos(mob.getX() + dx / distance * step, mob.getY(), mob.getZ() + dz / distance * step);
    }
}
