/*
 * Walks the editor's tabs and sub-tabs by clicking their centres and checks a few widgets of each
 * in the screen dump. It also checks that server chat messages show as red text in the panel's
 * status line, by counting red pixels in screenshots. Boxes are given in GUI pixels, and
 * Npcs.pixels doubles them for the image.
 */
package com.evbefen.npcdirector.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbefen.npcdirector.Host;
import com.evbefen.npcdirector.Npcs;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;
import java.util.function.IntPredicate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 19: the admin screen's tabs and sub-tabs, and server messages in its status line. */
class AdminScreenTest {
    /**
     * A pixel counts as red when its red channel exceeds its green by more than 60: 0xFFFF5555
     * gives 255 - 85 = 170 and passes, while white or grey gives 0 and fails.
     */
    private static final IntPredicate RED = rgb -> (rgb >> 16 & 0xFF) - (rgb >> 8 & 0xFF) > 60;

    private static void assertHas(List<String> got, String... lines) {
        for (String line : lines) assertTrue(got.contains(line), line + " in " + got);
    }

    @Test
    void tabsAndSubTabsShowTheirFields(@TempDir Path dir) {
        try (Host host = new Host(dir)) {
            Npcs.summonEditing(host);
            assertHas(host.run("screen"), "[widget] button 30,42 136x20 \"Relevance: None\"");
            // 392 41 is the centre of the Movement tab (328 + 128/2, 30 + 22/2); "selected" is
            // printed for the button marked as the current tab.
            assertHas(host.run("click 392 41", "screen"), "[widget] button 328,30 128x22 \"Movement\" selected",
                    "[widget] button 40,102 128x20 \"Assign to this NPC\"");
            assertHas(host.run("click 392 65", "screen"), "[widget] button 328,54 128x22 \"Dialogue\" selected",
                    "[widget] button 66,72 134x20 \"Node: inicio\"");
            assertHas(host.run("click 392 89", "screen"), "[widget] button 328,78 128x22 \"Appearance\" selected",
                    "[widget] button 36,38 90x18 \"Appearance\" selected", "[widget] button 40,130 128x20 \"Arms: Auto\"");
            // Sub-tab centres follow the same rule: 173 47 is the centre of 128,38 90x18.
            assertHas(host.run("click 173 47", "screen"), "[widget] button 128,38 90x18 \"Equipment\" selected",
                    "[widget] button 234,71 66x20 \"From hand\"");
            // The edit box at 62,102 shows "5" here, while on Appearance it showed the scale, so
            // sub-tabs reuse the same position for different fields.
            assertHas(host.run("click 265 47", "screen"), "[widget] button 220,38 90x18 \"Greeting and sound\" selected",
                    "[widget] edit 62,102 216x18 \"5\"");
            assertHas(host.run("click 392 113", "screen"), "[widget] button 328,102 128x22 \"Output\" selected",
                    "[widget] button 228,38 80x20 \"Clear\"");
            // Pressing the selected tab again goes back to the general settings.
            assertHas(host.run("click 392 113", "screen"), "[widget] button 30,42 136x20 \"Relevance: None\"");
        }
    }

    @Test
    void serverMessagesShowInTheStatusLine(@TempDir Path dir) {
        try (Host host = new Host(dir)) {
            Npcs.summonEditing(host);
            host.run("click 392 89", "click 100 80", "type Nobody");
            // Before any lookup, the status box of 268x20 GUI pixels (536x40 image pixels) holds
            // no red at all.
            assertEquals(0L, Npcs.ink(Npcs.shot(host, "quiet"), 32, 219, 268, 20, RED));
            // On Appearance, "Nobody" was typed at 100 80, and the click at 270 80 starts the skin
            // lookup whose chat reply must also appear in the status line.
            List<String> got = host.run("click 270 80");
            assertHas(got, "[chat Dev] [NPCDirector] Looking up the skin of Nobody...");
            assertTrue(Npcs.ink(Npcs.shot(host, "told"), 32, 219, 268, 20, RED) > 50, "status line drawn");

            // A button without text is refused in three lines; the bottom line is the short third one.
            host.run("click 392 65", "scroll 150 150 -3", "click 100 202", "scroll 150 150 -20", "click 70 202",
                    "scroll 150 150 -20", "click 314 61", "click 314 61", "click 314 61", "click 236 202");
            BufferedImage refused = Npcs.shot(host, "refused");
            // The left part of the bottom text row, 160 GUI pixels wide, must hold red text.
            assertTrue(Npcs.ink(refused, 34, 228, 160, 8, RED) > 50, "last line drawn");
            // The rest of that row, from x 206 to 300, must stay empty.
            assertEquals(0L, Npcs.ink(refused, 206, 228, 94, 8, RED), "only the last two lines are drawn");
        }
    }
}
