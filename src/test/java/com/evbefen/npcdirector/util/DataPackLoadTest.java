/*
 * Writes JSON files into a world data pack under the test directory before starting the host. It
 * then assigns them to a summoned NPC and reads the warnings. A path in a subfolder and a full
 * dialogue load, while a dialogue whose only node lacks text is reported as not loaded. Using the
 * NPC then opens the loaded dialogue's first node.
 */
package com.evbefen.npcdirector.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbefen.npcdirector.Host;
import com.evbefen.npcdirector.Npcs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 7: data-pack dialogues and paths load at start; a broken file is left out. */
class DataPackLoadTest {

    private static void write(Path dir, String file, String json) throws IOException {
        // Files go under world/datapacks/demo_pack/data/demo, so dialogues/hello.json becomes
        // demo:hello and paths/sub/route.json becomes demo:sub/route.
        Path path = dir.resolve("world/datapacks/demo_pack/data/demo").resolve(file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, json);
    }

    @Test
    void dialoguesAndPathsFromAWorldDataPackAreLoaded(@TempDir Path dir) throws IOException {
        write(dir, "dialogues/hello.json", "{\"nodes\":[{\"id\":\"start\",\"text\":\"Welcome, traveller\",\"options\":[{\"text\":\"Bye\"}]}]}");
        // Differs from hello.json only in lacking text and options, and is expected to be reported
        // as not loaded.
        write(dir, "dialogues/broken.json", "{\"nodes\":[{\"id\":\"start\"}]}");
        write(dir, "paths/sub/route.json", "{\"loop\":true,\"points\":[{\"x\":3,\"y\":64,\"z\":0},{\"x\":0,\"y\":64,\"z\":0}]}");
        try (Host host = new Host(dir)) {
            Npcs.summon(host);
            // The broken dialogue is assigned before hello, so hello is the NPC's dialogue when
            // use opens the screen.
            List<String> got = host.run("/npcdirector npc @n path demo:sub/route", "/npcdirector npc @n dialogue demo:broken",
                    "/npcdirector npc @n dialogue demo:hello", "use 2", "screen");
            assertFalse(got.contains("[chat Dev] [NPCDirector] Warning: path demo:sub/route is not loaded"), got.toString());
            assertTrue(got.contains("[chat Dev] [NPCDirector] Warning: dialogue demo:broken is not loaded"), got.toString());
            assertFalse(got.contains("[chat Dev] [NPCDirector] Warning: dialogue demo:hello is not loaded"), got.toString());
            assertTrue(got.contains("[screen opened] DialogueScreen \"Welcome, traveller\""), got.toString());
        }
    }
}
