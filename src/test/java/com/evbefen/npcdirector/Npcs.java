package com.evbefen.npcdirector;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/** Test steps shared by the NPC tests: summoning, data-pack files, clicking a labelled button. */
public final class Npcs {
    private static final Pattern BUTTON = Pattern.compile("\\[widget] button (\\d+),(\\d+) (\\d+)x(\\d+) \"(.*)\"");

    private Npcs() {
    }

    /** Summons an NPC at Dev through the summon panel and returns its entity id. */
    public static String summon(Host host) {
        host.run("/npcdirector gui", "click 240 125", "key escape");
        return last(host);
    }

    /** Id of the last quest NPC that `entities` lists. */
    public static String last(Host host) {
        List<String> npcs = host.run("entities").stream().filter(l -> l.contains(" npcdirector:quest_npc ")).toList();
        return npcs.get(npcs.size() - 1).split(" ")[1];
    }

    /** The `entities` line of entity ID. */
    public static String line(Host host, String id) {
        return host.run("entities").stream().filter(l -> l.startsWith("[entity] " + id + " ")).findFirst().orElse("");
    }

    /** Server-side entity ID, for what the host does not print. */
    public static Entity entity(String id) {
        return Minecraft.getInstance().player.level().getEntity(Integer.parseInt(id));
    }

    /** Clicks the centre of the open screen's button labelled LABEL; returns what that printed. */
    public static List<String> click(Host host, String label) {
        for (String widget : host.run("screen")) {
            Matcher m = BUTTON.matcher(widget);
            if (m.matches() && m.group(5).equals(label)) {
                int x = Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(3)) / 2;
                int y = Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) / 2;
                return host.run("click " + x + " " + y);
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** Writes data/t/KIND/NAME.json of the world's data pack "p" (before the Host starts). */
    public static void pack(Path dir, String kind, String name, String json) throws IOException {
        Path file = dir.resolve("world/datapacks/p/data/t/" + kind + "/" + name + ".json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }
}
