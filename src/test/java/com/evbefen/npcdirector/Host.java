package com.evbefen.npcdirector;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.main.Main;

/**
 * Drives the stand-in launcher in this JVM, one typed line at a time, as a player would, and keeps
 * what it prints. Ticks run without the real-time pause.
 */
public final class Host implements AutoCloseable {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    public final Path dir;
    private final Main main;
    private boolean stopped;

    public Host(Path dir) {
        this.dir = dir;
        // Main.out is static, so each new Host takes over the output; only the latest one collects
        // prints.
        Main.out = new PrintStream(printed, true, StandardCharsets.UTF_8);
        main = new Main(dir);
        main.tickMillis = 0;
    }

    /** Does the lines; returns what they printed, one entry a line. */
    public List<String> run(String... lines) {
        // Start offset, so run returns only what these lines printed.
        int from = printed.size();
        for (String line : lines) {
            // Once handle returns false the host counts as stopped, and close sends no second
            // quit.
            if (!main.handle(line)) stopped = true;
        }
        // Output with no text still gives a list with one empty string.
        return Arrays.asList(new String(printed.toByteArray(), from, printed.size() - from, StandardCharsets.UTF_8).split("\n"));
    }

    @Override
    public void close() {
        if (!stopped) run("quit");
    }
}
