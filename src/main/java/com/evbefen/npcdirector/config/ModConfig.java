package com.evbefen.npcdirector.config;

import com.evbefen.npcdirector.NpcDirector;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Global config, stored as a plain properties file in the config dir.
 *
 * Right now it holds a single `devMode` flag:
 *
 *   • devMode: true  → developer. DEFAULT (file missing/unreadable).
 *   • devMode: false → player.
 */
public class ModConfig {

    public static final String FILE_NAME = "npcdirector.properties";
    private static final String KEY = "devMode";

    private static boolean devMode = true; // default when no config file
    private static boolean loaded = false;

    /**
     * Resolved on every call rather than cached.
     */
    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }

    /**
     * Synchronized so concurrent first calls load the file once; later calls return immediately.
     */
    private static synchronized void load() {
        if (loaded) return;
        // Set before reading, so a failed or partial read is never retried and the default or last
        // good value stays in force.
        loaded = true;
        Path f = file();
        if (!Files.isRegularFile(f)) return; // missing → keep default (true)
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(f)) {
            p.load(in);
            String v = p.getProperty(KEY);
            // Any value other than "true" (case-insensitive) reads as false; a missing key keeps
            // the default true.
            if (v != null) devMode = Boolean.parseBoolean(v.trim());
        } catch (IOException | RuntimeException e) {
            NpcDirector.LOGGER.warn("Could not read {}: {}", FILE_NAME, e.getMessage());
        }
    }

    /** Global developer flag; defaults to true when no config file exists. */
    public static boolean isDevMode() {
        load();
        return devMode;
    }

    /** Persist + apply a new value for the developer flag (writes the config file). */
    public static synchronized void setDevMode(boolean dev) {
        // Loads first so a later lazy load cannot overwrite the value set here with the file's old
        // contents.
        load();
        devMode = dev;
        Path f = file();
        Properties p = new Properties();
        p.setProperty(KEY, Boolean.toString(dev));
        try {
            // The in-memory value is already applied even if this write fails; the failure is only
            // logged.
            Files.createDirectories(f.getParent());
            try (OutputStream out = Files.newOutputStream(f)) {
                p.store(out, "NPCDirector: devMode=true (developer) or false (player)");
            }
        } catch (IOException e) {
            NpcDirector.LOGGER.warn("Could not write {}: {}", FILE_NAME, e.getMessage());
        }
    }
}
