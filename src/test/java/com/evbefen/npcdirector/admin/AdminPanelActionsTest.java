/*
 * Drives the NPC editor's Apply, Delete, path and dialogue actions end to end through a Host, by
 * clicking screen points and reading the chat, `entities` and `screen` lines it prints. Each test
 * starts with Npcs.summonEditing, which leaves the new NPC's editor open, so the first clicks land
 * on that panel. The button centres used here follow from the widget boxes the screen dumps: for
 * example, Apply at 44,244 84x20 is centred at 86,254. Closing the Host in try-with-resources
 * sends `quit`.
 */
package com.evbefen.npcdirector.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbefen.npcdirector.Host;
import com.evbefen.npcdirector.Npcs;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 14: what the panel's buttons do on the server. */
class AdminPanelActionsTest {

    @Test
    void applySendsTheEditedFieldsAndDeleteAsksFirst(@TempDir Path dir) {
        try (Host host = new Host(dir)) {
            int id = Npcs.summonEditing(host);
            // 100 17 falls inside the name box (28,8 150x18), so "type Mira" renames the NPC; 392
            // 89 is the centre of the Appearance tab (328,78 128x22); and 86 254 presses Apply.
            List<String> got = host.run("click 100 17", "type Mira", "click 392 89", "click 290 112", "click 86 254");
            assertTrue(got.contains("[chat Dev] [NPCDirector] Changes applied"), got.toString());
            // contains() on the list needs one whole `entities` line to match, so name, position,
            // texture, arm model, pose and scale are all checked together.
            assertTrue(host.run("entities").contains("[entity] " + id
                    + " npcdirector:quest_npc \"Mira\" 0.50 64.00 0.50 texture=minecraft:textures/entity/player/wide/steve.png"
                    + " arms=wide pose=standing scale=1.1"), "renamed and scaled");

            // 262 254 is the centre of the box that then reads "Confirm?" (220,244 84x20), so the
            // first press only arms the delete.
            got = host.run("/npcdirector gui @n", "click 262 254", "screen");
            assertTrue(got.stream().anyMatch(l -> l.startsWith("[widget] button 220,244 84x20 \"Confirm?\"")), got.toString());
            assertTrue(String.join("\n", host.run("entities")).contains("\"Mira\""), "still there before confirming");
            // The second press on the same point confirms, and the `entities` run that follows
            // shows the result in the same output.
            got = host.run("click 262 254", "entities");
            assertTrue(got.contains("[chat Dev] [NPCDirector] NPC deleted"), got.toString());
            assertFalse(got.stream().anyMatch(line -> line.contains("quest_npc")), got.toString());
        }
    }

    /**
     * The path name is built from the first NPC's id; an id of 7 expects "mundo:ruta_7".
     */
    @Test
    void pathIsSavedThenAssignedToThisNpcOrAllWithin16Blocks(@TempDir Path dir) {
        try (Host host = new Host(dir)) {
            int first = Npcs.summonEditing(host);
            List<String> got = host.run("click 392 41", "scroll 170 150 -1", "scroll 170 150 -1",
                    "click 170 170", "click 170 80", "key escape");
            String path = "mundo:ruta_" + first;
            assertTrue(got.contains("[chat Dev] [NPCDirector] Path saved and assigned: " + path), got.toString());

            // The second NPC is summoned at 40,64,40 and the third at 5,64,5; the third is about
            // 6.4 blocks from the first (near 0.5,64,0.5) and about 49.5 blocks from the second,
            // so only two NPCs fall within 16 blocks.
            host.run("tp 40 64 40");
            Npcs.summonEditing(host);
            // Escape closes the second NPC's panel before the move, so the next summon opens a
            // fresh one.
            host.run("key escape", "tp 5 64 5 0 0");
            Npcs.summonEditing(host);
            got = host.run("click 392 41", "click 289 82", "click 236 112", "click 104 112");
            assertTrue(got.contains("[chat Dev] [NPCDirector] Path " + path + " assigned to 2 NPCs within 16 blocks"),
                    got.toString());
            assertTrue(got.contains("[chat Dev] [NPCDirector] Path assigned: " + path), got.toString());
        }
    }

    /**
     * The typed values are the ones checked later: "Hello traveler" as the node text, "Tell me
     * more" as the option, "say hi" as its command, and "met" = "yes" as the quest state it sets.
     */
    @Test
    void dialogueWithCommandsIsSavedIntoTheWorldAndTalkedThrough(@TempDir Path dir) {
        try (Host host = new Host(dir)) {
            int id = Npcs.summonEditing(host);
            List<String> got = host.run("click 392 65", "click 100 120", "type Hello traveler", "click 314 61",
                    "click 100 200", "click 100 57", "type Tell me more", "click 100 100", "type say hi",
                    "click 100 207", "type met", "click 230 207", "type yes", "click 314 61", "click 70 200",
                    "click 314 61", "click 314 61", "click 236 200", "key escape");
            assertTrue(got.contains("[chat Dev] [NPCDirector] Dialogue saved and assigned: mundo:dlg_" + id), got.toString());
            // The world store then holds this one dialogue and no paths.
            assertTrue(host.run("/npcdirector world list").contains("[chat Dev] [NPCDirector] World data: paths=0 dialogues=1"));

            // A plain `use`, unlike sneak-use, opens the dialogue screen that players see.
            got = host.run("use " + id, "screen");
            assertTrue(got.contains("[screen opened] DialogueScreen \"Hello traveler\""), got.toString());
            assertTrue(got.stream().anyMatch(line -> line.endsWith("\"Tell me more\"")), got.toString());
            // The click at 160 140 picks the option, which runs "say hi" as Dev; the quest query
            // is run last, so its answer is the last printed line.
            got = host.run("click 160 140", "/npcdirector quest get met Dev");
            assertTrue(got.contains("[chat Dev] [Dev] hi"), got.toString());
            assertEquals("[chat Dev] [NPCDirector] met (Dev) = yes", got.get(got.size() - 1));
        }
    }
}
