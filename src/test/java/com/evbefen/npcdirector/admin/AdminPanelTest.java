/*
 * Checks how the editor is opened and what it shows. /npcdirector gui with no NPC present opens
 * the summon panel; sneak-use, plain gui and gui @n open an NPC's editor in developer mode, while
 * player mode and non-operators are refused. The fields shown are compared with values set
 * beforehand through /npcdirector npc commands.
 */
package com.evbefen.npcdirector.admin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbefen.npcdirector.Host;
import com.evbefen.npcdirector.Npcs;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 13: who opens the admin panel, how, and with what in it. */
class AdminPanelTest {
    /**
     * The line the host prints when the editor opens, whatever way it was opened.
     */
    private static final String EDITOR = "[screen opened] AdminScreen \"NPC Editor\"";

    @Test
    void sneakUseAndGuiOpenThePanelWithTheNpcsFields(@TempDir Path dir) {
        try (Host host = new Host(dir)) {
            List<String> got = host.run("/npcdirector mode dev", "tp 0.5 64 -3 0 0", "/npcdirector gui");
            assertTrue(got.contains("[screen opened] AdminScreen \"Summon an NPC\""), got.toString());
            int id = Npcs.summonEditing(host);
            // These commands set the values the panel must show: name Mira, relevance main, scale
            // 1.5 (shown as "1.50") and slim arms (shown as "Arms: Slim").
            host.run("key escape", "/npcdirector npc @n still true", "/npcdirector npc @n name Mira",
                    "/npcdirector npc @n relevance main", "/npcdirector npc @n scale 1.5", "/npcdirector npc @n arms slim",
                    "tp 0.5 64 -6 0 0");

            // Escape closes the panel, so the following gui call opens a fresh one rather than
            // finding it already open.
            got = host.run("sneak-use " + id, "screen", "key escape");
            assertTrue(got.contains(EDITOR), got.toString());
            assertTrue(got.contains("[widget] edit 28,8 150x18 \"Mira\""), got.toString());
            assertTrue(got.contains("[widget] button 30,42 136x20 \"Relevance: Main\""), got.toString());

            // Unlike the first gui call, this one opens the NPC's editor, because an NPC is now
            // there; 392 89 switches to the Appearance tab.
            got = host.run("/npcdirector gui", "click 392 89", "screen", "key escape");
            assertTrue(got.contains(EDITOR), got.toString());
            assertTrue(got.contains("[widget] edit 62,102 216x18 \"1.50\""), got.toString());
            assertTrue(got.contains("[widget] button 40,130 128x20 \"Arms: Slim\""), got.toString());

            // From 20,64,20, which is far from the NPC, @n still finds it and shows its saved
            // name.
            got = host.run("tp 20 64 20", "/npcdirector gui @n", "screen");
            assertTrue(got.contains("[widget] edit 28,8 150x18 \"Mira\""), got.toString());
        }
    }

    @Test
    void playerModeAndNonOperatorsAreRefused(@TempDir Path dir) {
        try (Host host = new Host(dir)) {
            int id = Npcs.summonEditing(host);
            host.run("key escape", "/npcdirector npc @n still true", "/npcdirector mode player");
            // Bob is not an operator, so the command itself is unknown to him rather than refused
            // with a message.
            List<String> got = host.run("sneak-use " + id, "/npcdirector gui @n", "as Bob /npcdirector gui");
            assertFalse(got.stream().anyMatch(line -> line.startsWith("[screen opened] AdminScreen")), got.toString());
            assertTrue(got.contains("[chat Dev] [NPCDirector] The edit panel is only available in developer mode. "
                    + "Use /npcdirector mode dev"), got.toString());
            assertTrue(got.contains("[chat Bob] Unknown or incomplete command"), got.toString());
        }
    }
}
