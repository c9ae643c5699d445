/*
 * Builds a datapack dialogue with one long node and nine options, opens it on a summoned NPC, and
 * checks the screen through the host's widget dump, screenshots and clicks. Page one must show
 * options 0 to 7 in two columns, the text must scroll, and the page buttons must swap pages.
 * Picking the ninth option from page two must store its full index.
 */
package com.evbefen.npcdirector.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbefen.npcdirector.Host;
import com.evbefen.npcdirector.Npcs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 18: the dialogue screen an OpenDialoguePayload opens at GUI size 480x270. Its box holds about
 * nine lines and its page four rows of two options, so eight options still fit one page: nine is
 * the fewest that give two pages.
 */
class DialogueScreenTest {

    @Test
    void longTextScrollsAndNineOptionsPageInTwoColumnsAndChooseByFullIndex(@TempDir Path dir) throws Exception {
        // Two hundred words run far past the box, so a wheel step has text to move.
        String text = IntStream.range(0, 200).mapToObj(i -> "word" + i).collect(Collectors.joining(" "));
        // Option i sets quest pick to "o" + i and leads back to start, so the stored state names
        // which index was chosen.
        String options = IntStream.range(0, 9).mapToObj(i -> "{\"text\":\"Option " + i + "\",\"next\":\"start\","
                + "\"setQuest\":{\"quest\":\"pick\",\"state\":\"o" + i + "\"}}").collect(Collectors.joining(","));
        Path folder = Files.createDirectories(dir.resolve("world/datapacks/test/data/t/dialogues"));
        Files.writeString(folder.resolve("long.json"),
                "{\"nodes\":[{\"id\":\"start\",\"text\":\"" + text + "\",\"options\":[" + options + "]}]}");

        try (Host host = new Host(dir)) {
            int id = Npcs.summonEditing(host);
            host.run("key escape", "/npcdirector npc @n dialogue t:long");
            List<String> got = host.run("use " + id, "screen");
            assertTrue(got.contains("[screen opened] DialogueScreen \"" + text + "\""), got.toString());
            for (int i = 0; i < 8; i++) {
                // Even options take the left column at x 83 and odd ones the right at x 242, rows
                // 22 apart; option 5 lands at 242,181.
                String bounds = (i % 2 == 0 ? "83," : "242,") + (137 + i / 2 * 22) + " 155x20";
                assertTrue(got.contains("[widget] button " + bounds + " \"Option " + i + "\""), got.toString());
            }
            assertTrue(got.contains("[widget] button 83,231 60x20 \"Previous\" inactive"), got.toString());
            assertFalse(got.toString().contains("Option 8"), got.toString());

            // Samples the text area before and after one wheel step; any pixel change shows the
            // text moved.
            int[] top = Npcs.pixels(Npcs.shot(host, "top"), 83, 34, 314, 95);
            host.run("scroll 240 80 -1");
            assertFalse(Arrays.equals(top, Npcs.pixels(Npcs.shot(host, "scrolled"), 83, 34, 314, 95)),
                    "the text moved on a line");

            // This click hits the Next button; page two holds only Option 8, in the first slot,
            // and Next goes inactive.
            got = host.run("click 213 241", "screen");
            assertTrue(got.contains("[widget] button 83,137 155x20 \"Option 8\""), got.toString());
            assertTrue(got.contains("[widget] button 183,231 60x20 \"Next\" inactive"), got.toString());

            // Option 8 leads back to start, so page one returns with Option 0 in that same slot.
            got = host.run("click 160 147", "screen");
            assertTrue(got.contains("[widget] button 83,137 155x20 \"Option 0\""), "the option leads back to start: " + got);
            got = host.run("click 387 241", "screen", "/npcdirector quest get pick Dev");
            assertTrue(got.contains("[screen] none"), got.toString());
            // o8 rather than o0 proves the choice was sent as the full index, not the slot's place
            // on its page.
            assertTrue(got.contains("[chat Dev] [NPCDirector] pick (Dev) = o8"), got.toString());
        }
    }
}
