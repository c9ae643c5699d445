/*
 * Summons two NPCs, gives one a named skin and leaves the other plain, then reads what the
 * renderer would draw for each. Changing the arm model on each NPC swaps only the arms, and each
 * texture stays as it was.
 */
package com.evbefen.npcdirector.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evbefen.npcdirector.Host;
import com.evbefen.npcdirector.Npcs;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 20: what the renderer draws for each NPC: its skin and its arm model. */
class QuestNpcRendererTest {

    @Test
    void eachNpcIsDrawnWithItsSkinAndArmModel(@TempDir Path dir) {
        Npcs.writeAlex(dir);
        try (Host host = new Host(dir)) {
            int plain = Npcs.summonEditing(host);
            // The teleport moves the player so the second NPC is summoned apart from the first and
            // @n can pick between them.
            host.run("key escape", "tp 4 64 4");
            int alex = Npcs.summonEditing(host);
            host.run("key escape", "tick");
            // Repeats the skin command until the chat confirms the skin was applied.
            Npcs.until(host, "[chat Dev] [NPCDirector] Skin of Alex applied", "/npcdirector npc @n skin Alex");
            assertEquals("texture=minecraft:skins/abc arms=slim pose=standing scale=1.0", Npcs.drawn(host, alex));
            assertEquals("texture=minecraft:textures/entity/player/wide/steve.png arms=wide pose=standing scale=1.0",
                    Npcs.drawn(host, plain));

            // Each teleport decides which NPC @n picks: the Alex NPC gets wide arms, then the
            // plain one gets slim arms.
            host.run("/npcdirector npc @n arms wide", "tp 0.5 64 0.5", "/npcdirector npc @n arms slim");
            assertEquals("texture=minecraft:skins/abc arms=wide pose=standing scale=1.0", Npcs.drawn(host, alex));
            assertEquals("texture=minecraft:textures/entity/player/wide/steve.png arms=slim pose=standing scale=1.0",
                    Npcs.drawn(host, plain));
        }
    }
}
