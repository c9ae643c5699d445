/*
 * Sets a global quest state and one for player Bob, then restarts the host on the same folder to
 * read them back. Per-player and global states are kept apart, and players who are not operators
 * cannot reach the command.
 */
package com.evbefen.npcdirector.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbefen.npcdirector.Host;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 3: global and per-player quest states through the command tree, kept with the world. */
class QuestCommandTest {

    @Test
    void operatorSetsAndGetsStatesThatSurviveARestart(@TempDir Path dir) {
        try (Host host = new Host(dir)) {
            // Bob is moved into the world first, so the per-player set has a player to name.
            host.run("/npcdirector quest set q1 started", "as Bob tp 3 64 3", "/npcdirector quest set q2 done Bob");
            List<String> got = host.run("/npcdirector quest get q1");
            assertTrue(got.contains("[chat Dev] [NPCDirector] q1 (global) = started"), got.toString());
        }
        try (Host host = new Host(dir)) {
            List<String> got = host.run("as Bob tp 3 64 3", "/npcdirector quest get q2 Bob", "/npcdirector quest get q2");
            assertTrue(got.contains("[chat Dev] [NPCDirector] q2 (Bob) = done"), got.toString());
            // Bob's q2 does not give a global q2, which reads as none.
            assertTrue(got.contains("[chat Dev] [NPCDirector] q2 (global) = none"), got.toString());
        }
    }

    @Test
    void nonOperatorIsRefused(@TempDir Path dir) {
        try (Host host = new Host(dir)) {
            host.run("/npcdirector quest set q1 started");
            List<String> got = host.run("as Bob /npcdirector quest get q1");
            // The command tree hides quest from a non-operator, so Bob gets the generic
            // unknown-command reply.
            assertTrue(got.contains("[chat Bob] Unknown or incomplete command"), got.toString());
        }
    }
}
