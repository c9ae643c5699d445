/*
 * Sets many profile fields on one NPC in a first Host. A second Host is then opened on the same
 * directory to check that the saved NPC comes back with those fields. The checks cover name, arms
 * and scale in its listing line, the greeting, the dialogue opened on use, the invulnerable hurt
 * result and the panel button labels. The first try block ends before the second begins, so the
 * second Host reads the directory only after the first has closed.
 */
package com.evbefen.npcdirector.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbefen.npcdirector.Host;
import com.evbefen.npcdirector.Npcs;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 12: NPCs and their profiles are saved with the world and come back after a restart. */
class RestartTest {

    @Test
    void npcAndProfileSurviveARestart(@TempDir Path dir) throws Exception {
        Npcs.pack(dir, "dialogues", "hi", "{\"nodes\": [{\"id\": \"a\", \"text\": \"Hi\"}]}");
        try (Host host = new Host(dir)) {
            // The player stands at 3.5, 64, 3.5 for the summon and then moves away. That way, the
            // 3.50 64.00 3.50 checked after restart is the NPC's saved spot, not the player's.
            host.run("tp 3.5 64 3.5");
            Npcs.summon(host);
            host.run("tp 0.5 64 0.5", "/npcdirector npc @n name Guide", "/npcdirector npc @n relevance main",
                    "/npcdirector npc @n scale 1.5", "/npcdirector npc @n arms slim", "/npcdirector npc @n still true",
                    "/npcdirector npc @n dialogue t:hi", "/npcdirector npc @n greeting Hi there",
                    "/npcdirector npc @n targetable true", "/npcdirector npc @n invulnerable true");
        }
        try (Host host = new Host(dir)) {
            // No summon happens in this host, so the NPC found here can only be the one loaded
            // from the save.
            String npc = Npcs.last(host);
            String line = Npcs.line(host, npc);
            assertTrue(line.contains("\"★ Guide\" 3.50 64.00 3.50 "), line);
            assertTrue(line.contains(" arms=slim ") && line.endsWith(" scale=1.5"), line);
            assertTrue(host.run("tick 10").contains("[chat Dev] <Guide> Hi there"));
            assertTrue(host.run("use " + npc).contains("[screen opened] DialogueScreen \"Hi\""));
            host.run("key escape");
            // Player damage is still refused and health is the full 20, so invulnerable came back
            // set.
            assertEquals(List.of("[hurt] false health=20.0"), host.run("hurt " + npc + " 2 player"));
            List<String> panel = host.run("/npcdirector gui @n", "screen");
            // The panel opened by gui shows the restored relevance and targetable settings as
            // button labels.
            assertTrue(panel.contains("[widget] button 30,42 136x20 \"Relevance: Main\""), panel.toString());
            assertTrue(panel.contains("[widget] button 170,42 136x20 \"Targetable: Yes\""), panel.toString());
        }
    }
}
