/*
 * Checks SeatHelper.surface against blocks placed one by one into a bare ServerLevel. It covers
 * the height found with nothing placed, the tops of a slab and a carpet, a full block higher than
 * the probe that is not used, and NaN when nothing lies in reach below.
 */
package com.evbefen.npcdirector.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SeatHelper.surface: the top of the highest box in the first cell within a step up, or NaN. */
class SeatHelperTest {

    @Test
    void surfaceOfBlockSlabCarpetOrNothing(@TempDir Path dir) {
        Level level = new ServerLevel(null, dir);
        assertEquals(64.0, SeatHelper.surface(level, 0.5, 64.0, 0.5), 1e-9);
        level.setBlock(new BlockPos(0, 64, 0), BlockState.SLAB);
        assertEquals(64.5, SeatHelper.surface(level, 0.5, 64.2, 0.5), 1e-9);
        level.setBlock(new BlockPos(-1, 64, -1), BlockState.CARPET);
        // The probe at -0.3, -0.7 falls in cell -1, -1, since block cells floor toward minus
        // infinity. The carpet top there is 64 + 1/16 = 64.0625.
        assertEquals(64.0625, SeatHelper.surface(level, -0.3, 64.5, -0.7), 1e-9);
        level.setBlock(new BlockPos(2, 64, 0), BlockState.STONE);
        // The stone's top is 65.0, a full block above the probe at 64.0, yet 64.0 is what comes
        // back.
        assertEquals(64.0, SeatHelper.surface(level, 2.5, 64.0, 0.5), 1e-9, "a block above a step is passed over");
        // From y 66 a reach of 1.5 ends at 64.5, above the 64.0 surface, so NaN comes back.
        assertTrue(Double.isNaN(SeatHelper.surface(level, 5.5, 66.0, 0.5)), "nothing within 1.5 below");
    }
}
