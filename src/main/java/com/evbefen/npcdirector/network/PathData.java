/*
 * Holds a path's loop flag and its waypoints, each an int triple, for the path-carrying payloads.
 * write and read lay it out as the flag, a VarInt count and then three plain ints per point.
 */
package com.evbefen.npcdirector.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/** Recorrido en el cable: modo de bucle + waypoints. */
public record PathData(boolean loop, List<int[]> points) {

    public static final int MAX_POINTS = 32;

    public static PathData empty() {
        return new PathData(false, new ArrayList<>());
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeBoolean(loop);
        // Only the first MAX_POINTS points are written, so a 40-point path goes out as 32. Each
        // point array must have at least three entries.
        int n = Math.min(points.size(), MAX_POINTS);
        buf.writeVarInt(n);
        for (int i = 0; i < n; i++) {
            int[] p = points.get(i);
            buf.writeInt(p[0]);
            buf.writeInt(p[1]);
            buf.writeInt(p[2]);
        }
    }

    public static PathData read(FriendlyByteBuf buf) {
        boolean loop = buf.readBoolean();
        int n = buf.readVarInt();
        // read accepts up to 256 points and throws on a larger or negative count before allocating
        // the list.
        if (n < 0 || n > 256) throw new IllegalArgumentException("demasiados puntos");
        List<int[]> points = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            points.add(new int[]{buf.readInt(), buf.readInt(), buf.readInt()});
        }
        return new PathData(loop, points);
    }
}
