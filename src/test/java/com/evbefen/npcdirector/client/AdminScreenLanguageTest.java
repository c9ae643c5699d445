/*
 * Opens the editor and presses its language button twice, checking that the labels go from Auto to
 * ES to EN and that each choice is written to config/npcdirector-client.properties as lang=es,
 * then lang=en. Under Auto the labels come out in English in this setup. Widget boxes stay the
 * same in both languages; only their text changes.
 */
package com.evbefen.npcdirector.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbefen.npcdirector.Host;
import com.evbefen.npcdirector.Npcs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 19: the panel's language (auto, es, en), its labels from the lang files, kept in the client config. */
class AdminScreenLanguageTest {

    /**
     * The failure message lists all printed lines, so a label that has moved or changed shows up
     * next to the missing one.
     */
    private static void assertHas(List<String> got, String... lines) {
        for (String line : lines) assertTrue(got.contains(line), line + " in " + got);
    }

    @Test
    void panelOpensInEnglishAndItsLanguageButtonSwitchesToSpanishThenEnglish(@TempDir Path dir) throws Exception {
        try (Host host = new Host(dir)) {
            Npcs.summonEditing(host);
            assertHas(host.run("screen"), "[widget] button 182,7 38x20 \"Auto\"", "[widget] button 328,30 128x22 \"Movement\"",
                    "[widget] button 44,244 84x20 \"Apply\"", "[widget] button 30,42 136x20 \"Relevance: None\"");

            // 200 17 falls inside the language button (182,7 38x20).
            List<String> got = host.run("click 200 17", "screen");
            assertHas(got, "[widget] button 182,7 38x20 \"ES\"", "[widget] button 328,30 128x22 \"Movimiento\"",
                    "[widget] button 44,244 84x20 \"Aplicar\"", "[widget] button 30,42 136x20 \"Relevancia: Ninguna\"");
            Path config = dir.resolve("config/npcdirector-client.properties");
            // The file is read right after the press, so the choice is saved at that point rather
            // than when the panel closes.
            assertTrue(Files.readAllLines(config).contains("lang=es"));

            got = host.run("click 200 17", "screen");
            assertHas(got, "[widget] button 182,7 38x20 \"EN\"", "[widget] button 328,30 128x22 \"Movement\"",
                    "[widget] button 44,244 84x20 \"Apply\"", "[widget] button 30,42 136x20 \"Relevance: None\"");
            assertTrue(Files.readAllLines(config).contains("lang=en"));
        }
    }
}
