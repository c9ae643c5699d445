package com.evbefen.npcdirector.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Calcula la Y donde un mob "se sienta" encima de lo que está bajo sus pies,
 * tanto sobre bloques enteros como sobre superficies de menos de un bloque
 * (alfombras, losas, vallas), usando las cajas de colisión reales.
 */
public final class SeatHelper {
    public static final double STEP_UP = 0.55;
    public static final double SEARCH_DOWN = 1.5;

    private SeatHelper() {}

    /**
     * Superficie bajo (x,y,z) o NaN.
     *
     * Recorre de arriba abajo las celdas entre y + STEP_UP e y - SEARCH_DOWN.
     * En la primera celda con cajas de colisión bajo (x,z) y tope <= y + STEP_UP
     * devuelve el tope más alto de esa celda.
     */
    public static double surface(Level level, double x, double y, double z) {
        // floor rather than a cast, so negative coordinates land in the right cell. For example,
        // -0.3 gives -1, not 0.
        final int bx = (int) Math.floor(x);
        final int bz = (int) Math.floor(z);
        // Posición dentro de la celda, en [0..1], para comparar con las cajas
        // locales del shape de colisión.
        final double lx = x - bx, lz = z - bz;

        double best = Double.NaN;
        // Example: at y = 64.0, the range is topY 64 and bottomY 62, which is three cells.
        final int topY = (int) Math.floor(y + STEP_UP);
        final int bottomY = (int) Math.floor(y - SEARCH_DOWN);

        for (int by = topY; by >= bottomY; by--) {
            BlockPos pos = new BlockPos(bx, by, bz);
            BlockState state = level.getBlockState(pos);
            VoxelShape shape = state.getCollisionShape(level, pos);
            if (shape.isEmpty()) {
                continue;
            }
            for (AABB box : shape.toAabbs()) {
                // A margin of 1e-6 keeps a point exactly on the edge of a box from falling outside
                // through rounding.
                if (lx < box.minX - 1e-6 || lx > box.maxX + 1e-6
                        || lz < box.minZ - 1e-6 || lz > box.maxZ + 1e-6) {
                    continue;
                }
                double surfaceY = by + box.maxY;
                // Surfaces higher than a step above the feet are discarded, so the NPC does not
                // climb onto a block beside it.
                if (surfaceY > y + STEP_UP) {
                    continue;
                }
                if (Double.isNaN(best) || surfaceY > best) {
                    best = surfaceY;
                }
            }
            // La primera celda (desde arriba) con superficie válida gana.
            if (!Double.isNaN(best)) {
                return best;
            }
        }
        // This is reached only with NaN. Nothing is within reach, and the caller turns gravity
        // back on.
        return best;
    }
}
