/*
 * Checks the greeting an NPC named Guide sends to player Bob. Nothing is sent while Bob is outside
 * greetrange 4, one chat line comes on entering, and none comes while he stays. A second greeting
 * comes only when he leaves and re-enters after the cooldown. Both tests share the setup in
 * greeter and look for the exact line in HELLO.
 */
package com.evbefen.npcdirector.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbefen.npcdirector.Host;
import com.evbefen.npcdirector.Npcs;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 9: players entering the greet range get the greeting, once per entry, with a 400-tick cooldown. */
class GreetingTest {
    /**
     * The exact chat line Bob should get, with the name set by the name command inside angle
     * brackets.
     */
    private static final String HELLO = "[chat Bob] <Guide> Well met";

    /**
     * Starts Bob 10 blocks along x, outside the range of 4. The caller owns the returned host and
     * must close it.
     */
    private static Host greeter(Path dir) {
        Host host = new Host(dir);
        Npcs.summon(host);
        host.run("/npcdirector npc @n still true", "/npcdirector npc @n name Guide",
                "/npcdirector npc @n greeting Well met", "/npcdirector npc @n greetrange 4", "as Bob tp 10 64 0.5");
        return host;
    }

    @Test
    void playersEnteringTheRangeAreGreetedOnce(@TempDir Path dir) {
        try (Host host = greeter(dir)) {
            assertFalse(host.run("tick 20").contains(HELLO));
            // With the NPC at x 0.5, x 5 is 4.5 blocks away, past the range, while x 3 is 2.5
            // blocks away, inside it.
            host.run("as Bob tp 5 64 0.5");
            assertFalse(host.run("tick 20").contains(HELLO), "outside 4 blocks");
            host.run("as Bob tp 3 64 0.5");
            List<String> got = host.run("tick 10");
            // The greeting is counted rather than just looked for, so a line repeated on each tick
            // would fail.
            assertEquals(1, got.stream().filter(HELLO::equals).count(), got.toString());
            assertFalse(host.run("tick 500").contains(HELLO), "staying in range");
        }
    }

    @Test
    void reEnteringGreetsAgainOnlyAfterTheCooldown(@TempDir Path dir) {
        try (Host host = greeter(dir)) {
            // Bob is greeted, steps out after 10 ticks and is back 10 ticks later, about 20 ticks
            // after the first greeting, well within 400.
            host.run("as Bob tp 2 64 0.5", "tick 10", "as Bob tp 10 64 0.5", "tick 10", "as Bob tp 2 64 0.5");
            assertFalse(host.run("tick 20").contains(HELLO), "back within 400 ticks");
            // This re-entry comes more than 400 ticks after the first greeting, so it is greeted
            // again.
            host.run("as Bob tp 10 64 0.5", "tick 400", "as Bob tp 2 64 0.5");
            assertTrue(host.run("tick 10").contains(HELLO), "back after 400 ticks");
        }
    }
}
