/*
 * Drives one summoned NPC through a scripted host session and checks each behaviour flag by what
 * it changes. The flags cover a use that plays the set sound, a yaw that turns toward the player,
 * hurt results that depend on the damage source, a still NPC holding its spot despite an assigned
 * path, and the seated height over a slab or carpet. Each host.run call returns the output lines
 * its commands produced. The assertions match those lines, or read the entity back through Npcs.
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

/** Job 11: open sound, look at player, invulnerable, targetable by hostiles, stand still, sit on blocks, slabs and carpets. */
class BehaviourFlagsTest {

    @Test
    void flagsChangeHowTheNpcActs(@TempDir Path dir) throws Exception {
        // The dialogue and path packs are written into dir before the Host is opened on it.
        Npcs.pack(dir, "dialogues", "hi", "{\"nodes\": [{\"id\": \"a\", \"text\": \"Hi\"}]}");
        Npcs.pack(dir, "paths", "away", "{\"points\": [{\"x\": 5, \"y\": 64, \"z\": 8}]}");
        try (Host host = new Host(dir)) {
            String npc = Npcs.summon(host);
            // Still is set before the path is assigned, so the later position check shows the flag
            // outweighs the path.
            host.run("/npcdirector npc @n still true", "/npcdirector npc @n path t:away", "/npcdirector npc @n dialogue t:hi",
                    "/npcdirector npc @n sound minecraft:entity.villager.yes 0.8 1.5");
            List<String> got = host.run("use " + npc, "key escape");
            assertTrue(got.contains("[sound minecraft:entity.villager.yes 0.8 1.5]"), got.toString());

            // In Minecraft's yaw, 90 faces toward -x and -90 toward +x, so moving the player
            // across the NPC's x of 0.5 flips the expected yaw.
            host.run("tp -4.5 64 0.5", "tick");
            assertEquals(90, Npcs.entity(npc).getYRot(), 0.01, "faces the player at -x");
            host.run("tp 5.5 64 0.5", "tick");
            assertEquals(-90, Npcs.entity(npc).getYRot(), 0.01, "faces the player at +x");

            // Before targetable is set, a zombie's hit of 2 is refused and health stays 20. After
            // it is set, the same hit lands: 20 - 2 = 18.
            assertEquals(List.of("[hurt] false health=20.0"), host.run("hurt " + npc + " 2 zombie"));
            host.run("/npcdirector npc @n targetable true");
            assertEquals(List.of("[hurt] true health=18.0"), host.run("hurt " + npc + " 2 zombie"));
            // Invulnerable refuses player damage but not void damage, so health goes 18 - 2 = 16
            // on the void hit.
            host.run("/npcdirector npc @n invulnerable true");
            assertEquals(List.of("[hurt] false health=18.0"), host.run("hurt " + npc + " 2 player"));
            assertEquals(List.of("[hurt] true health=16.0"), host.run("hurt " + npc + " 2 void"));

            // After 1800 ticks the NPC is expected at its summon spot 0.5, 64, 0.5, not at the
            // path point 5, 64, 8.
            host.run("tick 1800");
            assertTrue(Npcs.line(host, npc).contains(" 0.50 64.00 0.50 "), "a still NPC stays, path or not, once the edit hold is over");

            // Sitting on the slab in its own cell lifts the NPC to 64 + 0.5 = 64.50 with the
            // sitting pose. The 4 ticks give the seat time to apply.
            host.run("block 0 64 0 slab", "/npcdirector npc @n sit true", "tick 4");
            assertTrue(Npcs.line(host, npc).contains(" 0.50 64.50 0.50 "), Npcs.line(host, npc));
            assertTrue(Npcs.line(host, npc).contains(" pose=sitting "), Npcs.line(host, npc));
            // A carpet's top is 1/16 above the floor, 64.0625, which the line prints to two
            // decimals as 64.06.
            host.run("block 0 64 0 carpet", "tick 4");
            assertTrue(Npcs.line(host, npc).contains(" 0.50 64.06 0.50 "), Npcs.line(host, npc));
        }
    }
}
