/*
 * Opens the NPC edit panel and clicks to the Output tab. It then compares screenshots taken before
 * and after ticks, counting light pixels in the area under the tab. The count must be zero before
 * the greeting has produced output and more than 50 afterwards.
 */
package com.evbefen.npcdirector.output;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbefen.npcdirector.Host;
import com.evbefen.npcdirector.Npcs;

import java.nio.file.Path;
import java.util.function.IntPredicate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 17: the panel's Output tab subscribes an operator in dev mode, who then gets output lines each tick. */
class OutputPanelTest {
    /**
     * Shifts the red byte of a packed RGB value down and calls the pixel light when it is above
     * 0x80. White, 0xFFFFFF, gives 0xFF and counts. Only red is looked at.
     */
    private static final IntPredicate LIGHT = rgb -> (rgb >> 16 & 0xFF) > 0x80;

    @Test
    void outputTabReceivesTheLinesOfEachTick(@TempDir Path dir) {
        try (Host host = new Host(dir)) {
            Npcs.summonEditing(host);
            host.run("/npcdirector npc @n greeting Hello", "click 392 113");
            assertEquals(0L, Npcs.ink(Npcs.shot(host, "before"), 36, 60, 270, 30, LIGHT), "no output yet");
            // Ticks must pass for the greeting to produce a line the subscribed panel can show.
            host.run("tick 12");
            assertTrue(Npcs.ink(Npcs.shot(host, "after"), 36, 60, 270, 10, LIGHT) > 50, "the greeting's output line is shown");
        }
    }
}
