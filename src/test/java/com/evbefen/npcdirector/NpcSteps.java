package com.evbefen.npcdirector;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

/** Steps the panel tests share: summoning an NPC from the summon panel, and reading shots. */
public final class NpcSteps {
    private NpcSteps() {
    }

    /** Opens the summon panel and clicks Summon (the NPC's panel then opens); returns the NPC's id. */
    public static int summon(Host host) {
        host.run("/npcdirector mode dev", "/npcdirector gui", "click 240 125");
        return host.run("entities").stream().filter(line -> line.contains(" npcdirector:quest_npc "))
                .mapToInt(line -> Integer.parseInt(line.split(" ")[1])).max().orElseThrow();
    }

    /** The renderer's part of the NPC's `entities` line (from "texture="). */
    public static String drawn(Host host, int id) {
        List<String> lines = host.run("entities");
        String line = lines.stream().filter(l -> l.startsWith("[entity] " + id + " ")).findFirst().orElseThrow();
        return line.substring(line.indexOf("texture="));
    }

    /** Takes a shot of the open screen and counts the pixels in the GUI box that pass the test. */
    public static int ink(Host host, String name, int x, int y, int w, int h, java.util.function.IntPredicate pixel) {
        Path file = host.dir.resolve(name + ".png");
        host.run("shot " + file + " 0 0");
        try {
            BufferedImage image = ImageIO.read(file.toFile());
            int count = 0;
            for (int py = 2 * y; py < 2 * (y + h); py++) {
                for (int px = 2 * x; px < 2 * (x + w); px++) {
                    if (pixel.test(image.getRGB(px, py))) count++;
                }
            }
            return count;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
