/*
 * Seeds the world data file with one path and one dialogue, then lists, shows and removes them by
 * command. An NPC path that names the world entry warns only after the entry is gone. A second
 * host on the same folder must find both entries removed.
 */
package com.evbefen.npcdirector.command;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbefen.npcdirector.Host;
import com.evbefen.npcdirector.Npcs;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 6: world-stored paths and dialogues are listed, shown and removed, and the removal is saved. */
class WorldCommandsTest {

    /**
     * Each entry's body is kept as a JSON string inside the saved file, not as a nested object.
     */
    private static final String PATH = "{\"points\":[{\"x\":2,\"y\":64,\"z\":2}]}";
    private static final String DIALOGUE = "{\"nodes\":[{\"id\":\"start\",\"text\":\"Hi\"}]}";

    @Test
    void worldEntriesAreListedShownAndRemoved(@TempDir Path dir) throws IOException {
        Path saved = dir.resolve("world/data/npcdirector_world.json");
        Files.createDirectories(saved.getParent());
        // JsonPrimitive quotes and escapes each body, so the file holds the entries as strings
        // under Paths and Dialogues.
        Files.writeString(saved, "{\"Paths\":{\"gate\":" + new JsonPrimitive(PATH) + "},\"Dialogues\":{\"hello\":" + new JsonPrimitive(DIALOGUE) + "}}");
        try (Host host = new Host(dir)) {
            Npcs.summon(host);
            List<String> got = host.run("/npcdirector world list", "/npcdirector world path gate",
                    "/npcdirector world dialogue hello", "/npcdirector npc @n path mundo:gate");
            assertTrue(got.contains("[chat Dev] [NPCDirector] World data: paths=1 dialogues=1"), got.toString());
            // Showing an entry prints its stored JSON exactly as written.
            assertTrue(got.contains("[chat Dev] " + PATH), got.toString());
            assertTrue(got.contains("[chat Dev] " + DIALOGUE), got.toString());
            // While the world path gate exists, assigning mundo:gate gives no warning.
            assertFalse(got.contains("[chat Dev] [NPCDirector] Warning: path mundo:gate is not loaded"), got.toString());

            // The second removal of hello finds nothing, and so does showing gate once it is
            // removed.
            got = host.run("/npcdirector world path gate remove", "/npcdirector npc @n path mundo:gate",
                    "/npcdirector world path gate", "/npcdirector world dialogue hello remove",
                    "/npcdirector world dialogue hello remove");
            assertTrue(got.contains("[chat Dev] [NPCDirector] World entry removed: gate"), got.toString());
            assertTrue(got.contains("[chat Dev] [NPCDirector] World entry does not exist: gate"), got.toString());
            assertTrue(got.contains("[chat Dev] [NPCDirector] World entry removed: hello"), got.toString());
            assertTrue(got.contains("[chat Dev] [NPCDirector] World entry does not exist: hello"), got.toString());
            // The same assignment that passed before now warns, since gate is gone.
            assertTrue(got.contains("[chat Dev] [NPCDirector] Warning: path mundo:gate is not loaded"), got.toString());
        }
        try (Host host = new Host(dir)) {
            List<String> got = host.run("/npcdirector world list");
            // The fresh host sees zero entries, so the removals reached the saved file.
            assertTrue(got.contains("[chat Dev] [NPCDirector] World data: paths=0 dialogues=0"), got.toString());
        }
    }
}
