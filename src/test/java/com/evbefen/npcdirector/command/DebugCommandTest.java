/*
 * Turns the debug log on, runs 25 quest commands and reads the log back. The log must keep only
 * the latest 20 entries, empty on clear, and stay empty while off.
 */
package com.evbefen.npcdirector.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbefen.npcdirector.Host;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 2: the debug log records only while on, shows the latest 20 entries, and clears. */
class DebugCommandTest {

    /**
     * Keeps only the lines that are log entries, dropping the command's own header and status
     * lines.
     */
    private static List<String> logLines(List<String> printed) {
        return printed.stream().filter(l -> l.startsWith("[chat Dev] [ACTION]")).collect(Collectors.toList());
    }

    @Test
    void debugLogRecordsWhileOnShowsTheLatestTwentyAndClears(@TempDir Path dir) {
        try (Host host = new Host(dir)) {
            // Runs before debug is on, so it must not appear in the log.
            host.run("/npcdirector quest set before x");
            List<String> got = host.run("/npcdirector debug on");
            assertTrue(got.contains("[chat Dev] [NPCDirector] Debug log: true"), got.toString());
            for (int i = 1; i <= 25; i++) host.run("/npcdirector quest set q" + i + " s");

            List<String> log = logLines(host.run("/npcdirector debug log"));
            assertEquals(20, log.size(), log.toString());
            // 25 entries with a cap of 20 drop the first five, so the log runs from q6 to q25 in
            // order.
            assertEquals("[chat Dev] [ACTION] quest global set: q6=s", log.get(0));
            assertEquals("[chat Dev] [ACTION] quest global set: q25=s", log.get(19));

            got = host.run("/npcdirector debug clear", "/npcdirector debug log");
            assertTrue(got.contains("[chat Dev] [NPCDirector] Log cleared"), got.toString());
            assertEquals(List.of(), logLines(got));

            // The log was just cleared, so any entry after this must come from the set made while
            // off.
            host.run("/npcdirector debug off", "/npcdirector quest set after x");
            assertEquals(List.of(), logLines(host.run("/npcdirector debug log")));
        }
    }
}
