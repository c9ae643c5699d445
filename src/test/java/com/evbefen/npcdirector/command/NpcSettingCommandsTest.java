/*
 * Applies every setting of a summoned NPC by command, then sends values past each limit and ids
 * that do not exist. Refusals come either from argument bounds or from the mod's own checks. The
 * entity dump, a hurt attempt and the edit panel then show the earlier valid values still in
 * place.
 */
package com.evbefen.npcdirector.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbefen.npcdirector.Host;
import com.evbefen.npcdirector.Npcs;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 5: every NPC setting by command, with out-of-range values and unknown ids refused. */
class NpcSettingCommandsTest {

    /**
     * Joins the printed lines so each fragment only has to occur somewhere in the output, not as a
     * whole line.
     */
    private static void assertShows(List<String> got, String... fragments) {
        String all = String.join("\n", got);
        for (String fragment : fragments) assertTrue(all.contains(fragment), fragment + " not in:\n" + all);
    }

    @Test
    void settingsApplyAndBadValuesAreRefused(@TempDir Path dir) {
        try (Host host = new Host(dir)) {
            Npcs.summon(host);
            // Each valid setting is sent as its own command, in this order, before any bad value.
            for (String setting : List.of("scale 1.5", "arms slim", "sit true", "look false", "still true", "invulnerable true",
                    "speed 1.5", "enabled false", "showname false", "namecolor 4", "greeting Hello there", "greetrange 9",
                    "sound minecraft:entity.villager.ambient 0.5 1.5", "equip head minecraft:iron_helmet", "skin none")) {
                host.run("/npcdirector npc @n " + setting);
            }
            // The bounds seen below: scale and sound volume at most 2.0, speed at least 0.5, name
            // color 0 to 15, greet range at least 1.
            List<String> got = host.run("/npcdirector npc @n scale 3", "/npcdirector npc @n speed 0.4",
                    "/npcdirector npc @n namecolor 16", "/npcdirector npc @n greetrange 0",
                    "/npcdirector npc @n sound minecraft:entity.villager.ambient 2.5",
                    "/npcdirector npc @n sound minecraft:no_such_sound", "/npcdirector npc @n equip head minecraft:no_such_item",
                    "/npcdirector npc @n skin bad name!", "entities", "hurt 2 5 player");
            assertShows(got, "[chat Dev] Float must not be more than 2.0, found 3.0",
                    "[chat Dev] Float must not be less than 0.5, found 0.4",
                    "[chat Dev] Integer must not be more than 15, found 16",
                    "[chat Dev] Integer must not be less than 1, found 0",
                    "[chat Dev] Float must not be more than 2.0, found 2.5",
                    "[chat Dev] [NPCDirector] Sound does not exist: minecraft:no_such_sound",
                    "[chat Dev] [NPCDirector] Item does not exist: minecraft:no_such_item",
                    "[chat Dev] [NPCDirector] Invalid skin name (1 to 16 characters A-Z a-z 0-9 _)",
                    "texture=minecraft:textures/entity/player/wide/steve.png arms=slim pose=sitting scale=1.5",
                    "[hurt] false health=20.0");

            got = host.run("/npcdirector gui @n", "click 392 41", "click 314 61", "click 314 61", "click 314 61",
                    "click 314 61", "click 314 61", "click 314 61", "screen", "click 392 89", "screen",
                    "click 173 47", "screen", "click 265 47", "screen", "key escape");
            // The panel shows decimal settings with two places, so 1.5 reads "1.50" and 0.5 reads
            // "0.50".
            assertShows(got, "\"Active: OFF\"", "\"Look at players: No\"", "\"Stay still: Yes\"", "\"Invulnerable: Yes\"",
                    "\"Sitting: Yes\"", "edit 62,198 216x18 \"1.50\"", "\"Show name: No\"", "\"Name color: Dark Red\"",
                    "edit 40,132 190x18 \"minecraft:iron_helmet\"", "\"Hello there\"", "edit 62,102 216x18 \"9\"",
                    "\"minecraft:entity.villager.ambient\"", "edit 62,162 216x18 \"0.50\"", "edit 62,192 216x18 \"1.50\"");
        }
    }
}
