/*
 * Loads a three-node dialogue from a datapack, gives it to a summoned NPC, and talks to it through
 * the screen. Choosing options moves between nodes, sets quest states, and runs commands with
 * results in chat and the debug log. A second test uses DialogueInteractionHandler directly to
 * check that a session ends on escape, distance, leaving, a bad index or a missing next node.
 */
package com.evbefen.npcdirector.dialogue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbefen.npcdirector.Host;
import com.evbefen.npcdirector.Npcs;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 8: talking to an NPC through its dialogue, and the choose paths that end a session. */
class TalkingTest {
    /**
     * back opens only once q is done; start's Help option moves on, sets q and runs one good and
     * one failing command; Lost points at a node that does not exist.
     */
    private static final String DIALOGUE = """
            {"nodes": [
              {"id": "back", "text": "Welcome back", "requires": {"quest": "q", "state": "done"}, "options": [{"text": "Bye"}]},
              {"id": "start", "text": "Hello traveller", "options": [
                {"text": "Help", "next": "help", "setQuest": {"quest": "q", "state": "done"}, "commands": ["say helped", "nosuch"]},
                {"text": "Lost", "next": "nowhere"}]},
              {"id": "help", "text": "Thanks", "options": [{"text": "Ok"}]}]}""";

    /**
     * Uses the NPC and returns the first screen-opened line, or "none" if no screen opened.
     */
    private static String open(Host host, String npc) {
        return host.run("use " + npc).stream().filter(l -> l.startsWith("[screen opened]")).findFirst().orElse("none");
    }

    @Test
    void optionsMoveOnSetQuestsRunCommandsAndTheDialogueCloses(@TempDir Path dir) throws Exception {
        Npcs.pack(dir, "dialogues", "d", DIALOGUE);
        try (Host host = new Host(dir)) {
            String npc = Npcs.summon(host);
            // Debug is turned on here so the log below records the dialogue's commands.
            host.run("/npcdirector npc @n dialogue t:d", "/npcdirector npc @n still true", "/npcdirector debug on");
            assertEquals("[screen opened] DialogueScreen \"Hello traveller\"", open(host, npc));

            List<String> got = Npcs.click(host, "Help");
            assertTrue(got.contains("[screen opened] DialogueScreen \"Thanks\""), got.toString());
            assertTrue(got.contains("[chat Dev] [Dev] helped"), got.toString());
            // The unknown command fails, but the node still moves to help.
            assertTrue(got.stream().anyMatch(l -> l.startsWith("[chat Dev] [NPCDirector] The command failed: ")), got.toString());
            got = host.run("/npcdirector quest get q Dev", "/npcdirector debug log");
            assertTrue(got.contains("[chat Dev] [NPCDirector] q (Dev) = done"), got.toString());
            // The debug log entries are written in Spanish, with labels comando ok and comando
            // fallo.
            assertTrue(got.contains("[chat Dev] [ACTION] comando ok (dialogo): /say helped"), got.toString());
            assertTrue(got.contains("[chat Dev] [ACTION] comando fallo (dialogo): /nosuch"), got.toString());

            // Ok has no next node, so choosing it closes the screen.
            assertTrue(Npcs.click(host, "Ok").contains("[screen closed] DialogueScreen"));
            // q is now done for Dev, so back, the first node whose condition holds, opens ahead of
            // start.
            assertEquals("[screen opened] DialogueScreen \"Welcome back\"", open(host, npc));
            host.run("key escape");
            // Escape closes the screen and also ends the server-side session.
            assertFalse(DialogueInteractionHandler.hasSession(Minecraft.getInstance().player.getUUID()));
            open(host, npc);
            // Moving 20 blocks away for five ticks ends the session and closes the screen.
            got = host.run("tp 20 64 0.5", "tick 5");
            assertTrue(got.contains("[screen closed] DialogueScreen"), got.toString());

            // Offline players get the UUID of "OfflinePlayer:" plus their name, which gives Bob's
            // id.
            UUID bob = UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes());
            host.run("as Bob use " + npc);
            assertTrue(DialogueInteractionHandler.hasSession(bob));
            // A player who leaves loses the open session.
            host.run("leave Bob");
            assertFalse(DialogueInteractionHandler.hasSession(bob));
        }
    }

    @Test
    void aBadOptionIndexOrAMissingNextNodeEndsTheSession(@TempDir Path dir) throws Exception {
        Npcs.pack(dir, "dialogues", "d", DIALOGUE);
        try (Host host = new Host(dir)) {
            String npc = Npcs.summon(host);
            host.run("/npcdirector npc @n dialogue t:d", "/npcdirector npc @n still true");
            ServerPlayer dev = (ServerPlayer) Minecraft.getInstance().player;
            open(host, npc);
            // start has only options 0 and 1, so index 2 yields null and ends the session.
            assertNull(DialogueInteractionHandler.choose(dev, 2));
            assertFalse(DialogueInteractionHandler.hasSession(dev.getUUID()));

            open(host, npc);
            // Lost points at the node nowhere, which does not exist, so the screen closes and the
            // session ends.
            assertTrue(Npcs.click(host, "Lost").contains("[screen closed] DialogueScreen"));
            assertFalse(DialogueInteractionHandler.hasSession(dev.getUUID()));
        }
    }
}
