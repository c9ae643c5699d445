/*
 * Stand-in for Minecraft's Vec3, written from NPC Director's calls. Not Mojang's code.
 */
package net.minecraft.world.phys;

/**
 * A record in this stub, while Minecraft's Vec3 is a class.
 */
public record Vec3(double x, double y, double z) {
    public Vec3 add(Vec3 other) { return new Vec3(x + other.x, y + other.y, z + other.z); }

    public Vec3 scale(double factor) { return new Vec3(x * factor, y * factor, z * factor); }

    public double length() { return Math.sqrt(x * x + y * y + z * z); }

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 other) { return distanceToSqr(other.x, other.y, other.z); }
}
