/*
 * Feeds hand-built FriendlyByteBufs to DialogueData.read and PathData.read. Each read should throw
 * IllegalArgumentException for a negative or oversized count at each nesting level, while the
 * largest allowed counts still decode. The dialogue helper writes only counts and the empty
 * strings between them, so the buffer ends just after the bad count. If read went on instead of
 * refusing, the next read would hit the end of the buffer and throw a different exception, failing
 * assertThrows.
 */
package com.evbefen.npcdirector.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;

/** DialogueData.read and PathData.read refuse negative or oversized counts from the wire. */
class WireLimitsTest {

    /** A buffer holding COUNTS as var-ints, with empty strings where read expects text before a count. */
    private static FriendlyByteBuf dialogue(int... counts) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeVarInt(counts[0]);
        // Level 1 gets two strings before its count and each deeper level gets one. For example,
        // dialogue(1, 1, 129) writes varint 1, "", "", varint 1, "", varint 129.
        for (int level = 1; level < counts.length; level++) {
            buf.writeUtf("");
            if (level == 1) buf.writeUtf("");
            buf.writeVarInt(counts[level]);
        }
        return buf;
    }

    @Test
    void dialogueDataRefusesBadNodeOptionAndCommandCounts() {
        // 128 is the largest node count accepted. Each node is written as an id, an empty string
        // and a zero count, so all of them decode.
        FriendlyByteBuf full = dialogue(128);
        for (int i = 0; i < 128; i++) {
            full.writeUtf("n" + i);
            full.writeUtf("");
            full.writeVarInt(0);
        }
        assertEquals(128, DialogueData.read(full).nodes().size());
        assertThrows(IllegalArgumentException.class, () -> DialogueData.read(dialogue(-1)));
        assertThrows(IllegalArgumentException.class, () -> DialogueData.read(dialogue(129)));
        // The second count is refused at 257 and the third at 129, and both are refused at -1.
        assertThrows(IllegalArgumentException.class, () -> DialogueData.read(dialogue(1, 257)));
        assertThrows(IllegalArgumentException.class, () -> DialogueData.read(dialogue(1, -1)));
        assertThrows(IllegalArgumentException.class, () -> DialogueData.read(dialogue(1, 1, 129)));
        assertThrows(IllegalArgumentException.class, () -> DialogueData.read(dialogue(1, 1, -1)));
    }

    @Test
    void pathDataRefusesBadPointCounts() {
        // The boolean comes first because read expects it before the point count. Counts of -1 and
        // 257 are refused.
        for (int count : new int[] {-1, 257}) {
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            buf.writeBoolean(true);
            buf.writeVarInt(count);
            assertThrows(IllegalArgumentException.class, () -> PathData.read(buf));
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeBoolean(true);
        buf.writeVarInt(256);
        // Each point is three ints, so 256 points need 768 ints. The last point holds 765, 766 and
        // 767, and its index 2 is 767.
        for (int i = 0; i < 256 * 3; i++) buf.writeInt(i);
        PathData read = PathData.read(buf);
        assertEquals(256, read.points().size());
        assertEquals(767, read.points().get(255)[2]);
    }
}
