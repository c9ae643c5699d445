/*
 * Stand-in for Minecraft's VoxelShape: a block's collision boxes in block-local coordinates.
 * Written from NPC Director's calls, not Mojang's code.
 */
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public record VoxelShape(List<AABB> boxes) {
    public boolean isEmpty() { return boxes.isEmpty(); }

    public List<AABB> toAabbs() { return boxes; }
}
