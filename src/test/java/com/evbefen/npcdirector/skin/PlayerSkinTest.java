/*
 * Drives the edit panel with clicks and typed text to set an NPC skin by player name. It reads the
 * chat lines and what the client draws for the NPC. A listed name is applied with its texture and
 * slim arms. An unknown name is reported and the default wide texture is drawn. A malformed name
 * is refused with a hint, and a repeat of a found name is answered at once.
 */
package com.evbefen.npcdirector.skin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbefen.npcdirector.Host;
import com.evbefen.npcdirector.Npcs;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 15: a skin by player name from the panel, resolved in the background, applied and synced. */
class PlayerSkinTest {
    /**
     * Each use deletes one character from the focused name field.
     */
    private static final String ERASE = "key backspace";

    @Test
    void panelSkinNameIsResolvedAppliedAndSyncedOrReported(@TempDir Path dir) {
        // Writes Alex into the test directory so the lookup has a listed name to find.
        Npcs.writeAlex(dir);
        try (Host host = new Host(dir)) {
            int id = Npcs.summonEditing(host);
            List<String> got = Npcs.until(host, "[chat Dev] [NPCDirector] Skin of Alex applied",
                    "tick", "click 392 89", "click 100 80", "type Alex", "click 270 80");
            // The looking-up line must come before the applied line, so the start of the lookup is
            // reported before its result.
            assertTrue(got.indexOf("[chat Dev] [NPCDirector] Looking up the skin of Alex...")
                    < got.indexOf("[chat Dev] [NPCDirector] Skin of Alex applied"), got.toString());
            assertEquals("texture=minecraft:skins/abc arms=slim pose=standing scale=1.0", Npcs.drawn(host, id));

            // Four erases clear the four letters of Alex before Nobody is typed.
            got = Npcs.until(host, "[chat Dev] [NPCDirector] Skin not found: no player is named Nobody (no existe)",
                    "click 100 80", ERASE, ERASE, ERASE, ERASE, "type Nobody", "tick 10", "click 270 80");
            assertTrue(got.contains("[chat Dev] [NPCDirector] Skin not found: no player is named Nobody (no existe)"),
                    got.toString());
            // After the failed lookup, the drawn texture is the default wide one, not Alex's.
            assertEquals("texture=minecraft:textures/entity/player/wide/steve.png arms=wide pose=standing scale=1.0",
                    Npcs.drawn(host, id));

            // Six erases clear the six letters of Nobody.
            host.run("click 100 80", ERASE, ERASE, ERASE, ERASE, ERASE, ERASE, "type bad-name!", "tick 10");
            got = host.run("click 270 80");
            assertTrue(got.contains("[chat Dev] [NPCDirector] Invalid skin name: use 1 to 16 letters, digits or _"),
                    got.toString());

            // Nine erases clear the nine characters of bad-name!.
            host.run("click 100 80", ERASE, ERASE, ERASE, ERASE, ERASE, ERASE, ERASE, ERASE, ERASE, "type Alex", "tick 10");
            got = host.run("click 270 80");
            // The second request for Alex is answered within this single click run.
            assertTrue(got.contains("[chat Dev] [NPCDirector] Skin of Alex applied"), "from the cache, at once: " + got);
        }
    }
}
