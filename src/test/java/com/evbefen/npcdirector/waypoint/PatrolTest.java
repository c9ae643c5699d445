/*
 * Runs a live Host forward in ticks and reads quest states back as probes. Each waypoint trigger
 * writes a quest state, so seeing which quests read "arrived" or "left" shows where the NPC has
 * been. The two packs share POINTS and differ only in loop. The second half moves the same NPC
 * from the line path to the ring path, so that looping is the only change.
 */
package com.evbefen.npcdirector.waypoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbefen.npcdirector.Host;
import com.evbefen.npcdirector.Npcs;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 10: an NPC walks its path, waits, loops or stays at the end, and fires arrive/depart triggers. */
class PatrolTest {
    /**
     * This is the tail of a path file; each pack prepends its own opening brace and loop flag. The
     * first point waits 20 ticks and fires both triggers. The second point, eight blocks along z,
     * fires on arrival only.
     */
    private static final String POINTS = """
            "points": [
              {"x": 5, "y": 64, "z": 0, "wait": 20, "onArrive": {"quest": "a", "state": "arrived"}, "onDepart": {"quest": "d", "state": "left"}},
              {"x": 5, "y": 64, "z": 8, "onArrive": {"quest": "b", "state": "arrived"}}]}""";

    /** Global states of quests a (arrived at the first point), d (left it) and b (arrived at the last). */
    private static List<String> states(Host host) {
        // Cuts everything up to " = " from the first output line of quest get, leaving the bare
        // state, in the fixed order a, d, b.
        return Stream.of("a", "d", "b").map(q -> host.run("/npcdirector quest get " + q).get(0).replaceAll(".* = ", "")).toList();
    }

    @Test
    void npcWalksWaitsFiresTriggersAndLoopsOnlyWhenAsked(@TempDir Path dir) throws Exception {
        Npcs.pack(dir, "paths", "line", "{\"loop\": false, " + POINTS);
        Npcs.pack(dir, "paths", "ring", "{\"loop\": true, " + POINTS);
        try (Host host = new Host(dir)) {
            String npc = Npcs.summon(host);
            host.run("/npcdirector npc @n path t:line");
            host.run("tick 30");
            assertEquals(List.of("arrived", "none", "none"), states(host), "waiting at the first point");
            // Another 30 ticks passes the 20-tick wait, so the depart trigger has fired, but the
            // NPC has not yet reached the second point.
            host.run("tick 30");
            assertEquals(List.of("arrived", "left", "none"), states(host));
            host.run("tick 140");
            assertEquals(List.of("arrived", "left", "arrived"), states(host));
            // Clearing a and ticking again tests for a revisit: only a return to the first point
            // could set a back to arrived.
            host.run("/npcdirector quest set a none", "tick 200");
            assertEquals("none", states(host).get(0), "a path that does not loop stays at its end");
            assertTrue(Npcs.line(host, npc).contains(" 64.00 7.15 "), Npcs.line(host, npc));

            // On the ring, the first 200 ticks take the NPC round at least once. Clearing a then
            // means an "arrived" read after the next 200 ticks can only come from looping back.
            host.run("/npcdirector npc @n path t:ring", "tick 200", "/npcdirector quest set a none", "tick 200");
            assertEquals("arrived", states(host).get(0), "a loop goes back to the first point");
        }
    }
}
