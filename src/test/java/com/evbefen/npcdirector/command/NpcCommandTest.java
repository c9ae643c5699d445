/*
 * Sets profile fields on a summoned NPC by command and checks them in three places: the chat
 * replies, the entity's name tag, and the values the edit panel shows. Targets that are not this
 * mod's NPCs are refused.
 */
package com.evbefen.npcdirector.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbefen.npcdirector.Host;
import com.evbefen.npcdirector.Npcs;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 4: name, relevance (badge on the name tag), targetable, path and dialogue of an NPC. */
class NpcCommandTest {

    @Test
    void profileFieldsAreSetAndTheNameTagCarriesTheBadge(@TempDir Path dir) {
        try (Host host = new Host(dir)) {
            Npcs.summon(host);
            List<String> got = host.run("/npcdirector npc @n name Bob the Baker", "/npcdirector npc @n relevance main", "entities");
            assertTrue(got.contains("[chat Dev] [NPCDirector] Relevance: MAIN"), got.toString());
            // A MAIN NPC's name tag starts with the ★ badge; entity 2 is the summoned NPC.
            assertTrue(got.stream().anyMatch(l -> l.startsWith("[entity] 2 npcdirector:quest_npc \"★ Bob the Baker\"")), got.toString());

            got = host.run("/npcdirector npc @n relevance indirect", "entities");
            // Changing relevance to indirect swaps the badge to ◆ without touching the name.
            assertTrue(got.stream().anyMatch(l -> l.startsWith("[entity] 2 npcdirector:quest_npc \"◆ Bob the Baker\"")), got.toString());

            // The path and dialogue ids are not loaded, so they only warn, yet they are still
            // stored, as the panel shows next.
            got = host.run("/npcdirector npc @n targetable true", "/npcdirector npc @n path guard_route",
                    "/npcdirector npc @n dialogue demo:intro", "/npcdirector gui @n", "screen", "click 392 41", "screen", "key escape");
            assertTrue(got.contains("[chat Dev] [NPCDirector] Warning: path guard_route is not loaded"), got.toString());
            assertTrue(got.contains("[chat Dev] [NPCDirector] Warning: dialogue demo:intro is not loaded"), got.toString());
            assertTrue(got.contains("[widget] edit 28,8 150x18 \"Bob the Baker\""), got.toString());
            assertTrue(got.contains("[widget] button 30,42 136x20 \"Relevance: Indirect\""), got.toString());
            assertTrue(got.contains("[widget] button 170,42 136x20 \"Targetable: Yes\""), got.toString());
            assertTrue(got.contains("[widget] button 66,72 208x20 \"guard_route\""), got.toString());

            // Dev is a player, not a mod NPC, so the name change is refused.
            got = host.run("/npcdirector npc Dev name Nobody");
            assertTrue(got.contains("[chat Dev] [NPCDirector] The target is not an NPC of this mod"), got.toString());
        }
    }
}
