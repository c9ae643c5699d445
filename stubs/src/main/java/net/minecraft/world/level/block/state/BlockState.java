/*
 * Stand-in for Minecraft's block states: the four blocks the stand-in world knows (air, stone, a
 * bottom slab and a carpet), each with its collision shape. Written for NPC Director, not Mojang's
 * code.
 */
package net.minecraft.world.level.block.state;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public enum BlockState {
    AIR(0), STONE(1), SLAB(0.5), CARPET(1.0 / 16);

    private final VoxelShape shape;

    BlockState(double height) {
        shape = new VoxelShape(height == 0 ? List.of() : List.of(new AABB(0, 0, 0, 1, height, 1)));
    }

    public VoxelShape getCollisionShape(Level level, BlockPos pos) { return shape; }
}
