package com.evbefen.npcdirector;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.IntPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/**
 * Test steps shared by the tests: summoning NPCs, data-pack files, clicking a labelled button, waiting
 * on ticks, Alex's profile, PNGs and shots.
 */
public final class Npcs {
    /**
     * Matches a `screen` widget line: x,y, width x height, then the label in quotes.
     */
    private static final Pattern BUTTON = Pattern.compile("\\[widget] button (\\d+),(\\d+) (\\d+)x(\\d+) \"(.*)\"");

    private Npcs() {
    }

    /** Summons an NPC at Dev through the summon panel and returns its entity id. */
    public static String summon(Host host) {
        // Escape closes the NPC's panel that opens after Summon is clicked.
        host.run("/npcdirector gui", "click 240 125", "key escape");
        return last(host);
    }

    /** Id of the last quest NPC that `entities` lists. */
    public static String last(Host host) {
        List<String> npcs = host.run("entities").stream().filter(l -> l.contains(" npcdirector:quest_npc ")).toList();
        // The id is the second space-separated field; this throws when no quest NPC is listed.
        return npcs.get(npcs.size() - 1).split(" ")[1];
    }

    /** The `entities` line of entity ID. */
    public static String line(Host host, String id) {
        // The space after the id keeps id 1 from matching 12; an empty string when nothing
        // matches.
        return host.run("entities").stream().filter(l -> l.startsWith("[entity] " + id + " ")).findFirst().orElse("");
    }

    /** Server-side entity ID, for what the host does not print. */
    public static Entity entity(String id) {
        // Throws when the id is not a number.
        return Minecraft.getInstance().player.level().getEntity(Integer.parseInt(id));
    }

    /** Clicks the centre of the open screen's button labelled LABEL; returns what that printed. */
    public static List<String> click(Host host, String label) {
        for (String widget : host.run("screen")) {
            Matcher m = BUTTON.matcher(widget);
            // The first button with that exact label is clicked.
            if (m.matches() && m.group(5).equals(label)) {
                // Centre of the box: a button at 44,244 sized 84x20 is clicked at 86 254.
                int x = Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(3)) / 2;
                int y = Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) / 2;
                return host.run("click " + x + " " + y);
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** Writes data/t/KIND/NAME.json of the world's data pack "p" (before the Host starts). */
    public static void pack(Path dir, String kind, String name, String json) throws IOException {
        // Rooted at the world folder under dir, so it must exist before the world loads.
        Path file = dir.resolve("world/datapacks/p/data/t/" + kind + "/" + name + ".json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    /** Opens the summon panel and clicks Summon (the NPC's panel then opens); returns the NPC's id. */
    public static int summonEditing(Host host) {
        host.run("/npcdirector mode dev", "/npcdirector gui", "click 240 125");
        // The largest listed id is taken as the NPC just summoned; this throws when none is
        // listed.
        return host.run("entities").stream().filter(line -> line.contains(" npcdirector:quest_npc "))
                .mapToInt(line -> Integer.parseInt(line.split(" ")[1])).max().orElseThrow();
    }

    /** Does the lines, then ticks until the awaited line is printed, for at most ten seconds; returns what was printed. */
    public static List<String> until(Host host, String awaited, String... lines) {
        List<String> got = new ArrayList<>(host.run(lines));
        // Wall-clock limit: when the line never comes this returns without failing, so callers
        // must check.
        long end = System.currentTimeMillis() + 10_000;
        while (!got.contains(awaited) && System.currentTimeMillis() < end) got.addAll(host.run("tick"));
        return got;
    }

    public static final String ALEX = "6ab43178-89fd-4905-aa3c-6d4d3d1c5e11";
    /** Alex's textures value: the slim skin ".../texture/abc". */
    public static final String ALEX_TEXTURES = Base64.getEncoder().encodeToString(("{\"textures\":{\"SKIN\":"
            + "{\"url\":\"http://textures.minecraft.net/texture/abc\",\"metadata\":{\"model\":\"slim\"}}}}").getBytes());

    /** Writes profiles.json listing only Alex. */
    public static void writeAlex(Path runFolder) {
        try {
            Files.writeString(runFolder.resolve("profiles.json"),
                    "[{\"name\":\"Alex\",\"id\":\"" + ALEX + "\",\"textures\":\"" + ALEX_TEXTURES + "\"}]");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The renderer's part of the NPC's `entities` line (from "texture="). */
    public static String drawn(Host host, int id) {
        String line = line(host, String.valueOf(id));
        // Throws when the line has no "texture=" part, including when the NPC is not listed.
        return line.substring(line.indexOf("texture="));
    }

    /** A PNG of that size with a gradient (a 64x64 one is 4 to 16 KB), shaded by seed. */
    public static byte[] png(int width, int height, int seed) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            // Red and green rise 4 per pixel, so they stay within a byte only while x and y are
            // below 64.
            for (int x = 0; x < width; x++) image.setRGB(x, y, 0xFF000000 | (x * 4 << 16) | (y * 4 << 8) | (x ^ y ^ seed) & 0xFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** Takes a shot of the open screen (mouse at 0 0); returns its pixels, two per GUI pixel. */
    public static BufferedImage shot(Host host, String name) {
        Path file = host.dir.resolve(name + ".png");
        // The mouse is at 0 0 so no button under the box is drawn in its hover shade.
        host.run("shot " + file + " 0 0");
        try {
            return ImageIO.read(file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The pixels of a box given in GUI pixels. */
    public static int[] pixels(BufferedImage image, int x, int y, int w, int h) {
        // Scanned at twice the GUI scale: a 268x20 box reads 536x40, that is 21440 pixels.
        return image.getRGB(2 * x, 2 * y, 2 * w, 2 * h, null, 0, 2 * w);
    }

    /** How many pixels of the GUI box pass the test. */
    public static long ink(BufferedImage image, int x, int y, int w, int h, IntPredicate pixel) {
        return Arrays.stream(pixels(image, x, y, w, h)).filter(pixel).count();
    }
}
