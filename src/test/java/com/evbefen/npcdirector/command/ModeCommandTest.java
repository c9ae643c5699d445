/*
 * Seeds the config file in player mode, checks the edit panel is refused, then switches modes by
 * command. Each switch must both take effect and be written back to the file.
 */
package com.evbefen.npcdirector.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbefen.npcdirector.Host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1: developer mode switched by command, read from and kept in config/npcdirector.properties. */
class ModeCommandTest {

    @Test
    void modeIsReadFromConfigSwitchedByCommandAndWrittenBack(@TempDir Path dir) throws IOException {
        Path file = dir.resolve("config/npcdirector.properties");
        Files.createDirectories(file.getParent());
        // Starting from devMode=false makes the first /npcdirector gui hit the developer-mode
        // refusal.
        Files.writeString(file, "devMode=false\n");
        try (Host host = new Host(dir)) {
            List<String> got = host.run("/npcdirector gui");
            assertTrue(got.contains("[chat Dev] [NPCDirector] The edit panel is only available in developer mode. Use /npcdirector mode dev"),
                    got.toString());

            got = host.run("/npcdirector mode dev", "/npcdirector gui");
            assertTrue(got.contains("[chat Dev] [NPCDirector] Mode: developer"), got.toString());
            assertTrue(got.contains("[screen opened] AdminScreen \"Summon an NPC\""), got.toString());
            // The file is read right after the command, so the mode must already be saved to disk
            // at this point.
            assertTrue(Files.readString(file).contains("devMode=true"));

            // Escape first closes the AdminScreen opened above.
            got = host.run("key escape", "/npcdirector mode player");
            assertTrue(got.contains("[chat Dev] [NPCDirector] Mode: player"), got.toString());
            assertTrue(Files.readString(file).contains("devMode=false"));
        }
    }
}
