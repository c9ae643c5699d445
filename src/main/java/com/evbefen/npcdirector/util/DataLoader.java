/*
 * Collects the JSON documents under one data folder into a map keyed by namespace and path. It
 * reads the mod's own source first, then each datapack in the world's datapacks directory. A
 * source may be a directory holding a data tree or a zip/jar archive, and both paths end in put,
 * which parses a stream and stores it. A later source replaces an earlier entry with the same key.
 * Either location is skipped while it has not been set.
 */
package com.evbefen.npcdirector.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.evbefen.npcdirector.NpcDirector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.util.ResourceLocation;

public final class DataLoader {
    private static final Gson GSON = new Gson();
    /**
     * Null until setModSource is called, and load skips it while null.
     */
    private static File modSource;
    private static File worldDirectory;

    private DataLoader() {
    }

    public static void setModSource(File source) {
        modSource = source;
    }

    public static void setWorldDirectory(File directory) {
        worldDirectory = directory;
    }

    /**
     * The mod source is scanned before datapacks, and packs are sorted by file name, so a datapack
     * overrides the mod and a later-named pack overrides an earlier one. LinkedHashMap keeps a key
     * where it was first added even when its value is replaced.
     */
    public static Map<ResourceLocation, JsonElement> load(String folder) {
        Map<ResourceLocation, JsonElement> result = new LinkedHashMap<>();
        if (modSource != null) scan(modSource, folder, result);
        if (worldDirectory != null) {
            // listFiles gives null when the datapacks directory is missing, which means no packs
            // are read.
            File[] packs = new File(worldDirectory, "datapacks").listFiles();
            if (packs != null) {
                Arrays.sort(packs);
                for (File pack : packs) scan(pack, folder, result);
            }
        }
        return result;
    }

    /**
     * Other files, such as loose JSON, are ignored. An IOException drops the rest of this source
     * only, and entries already read stay in the map.
     */
    private static void scan(File root, String folder, Map<ResourceLocation, JsonElement> result) {
        try {
            if (root.isDirectory()) {
                scanDirectory(new File(root, "data"), folder, result);
            } else if (root.isFile() && (root.getName().endsWith(".zip") || root.getName().endsWith(".jar"))) {
                scanArchive(root, folder, result);
            }
        } catch (IOException exception) {
            NpcDirector.LOGGER.warn("No se pudo leer {}: {}", root, exception.getMessage());
        }
    }

    private static void scanDirectory(File dataDir, String folder, Map<ResourceLocation, JsonElement> result) throws IOException {
        File[] namespaces = dataDir.listFiles();
        if (namespaces == null) return;
        Arrays.sort(namespaces);
        for (File namespace : namespaces) {
            File base = new File(namespace, folder);
            // Namespaces without this folder are skipped, and the empty prefix makes names
            // relative to the folder.
            if (namespace.isDirectory() && base.isDirectory()) walk(namespace.getName(), base, "", result);
        }
    }

    private static void walk(String namespace, File dir, String prefix, Map<ResourceLocation, JsonElement> result) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                walk(namespace, file, prefix + file.getName() + "/", result);
            } else if (file.getName().endsWith(".json")) {
                // Drops the five-character .json suffix, so with folder npcs the file
                // data/foo/npcs/a/b.json gives name a/b under namespace foo.
                String name = prefix + file.getName().substring(0, file.getName().length() - 5);
                try (InputStream stream = new FileInputStream(file)) {
                    put(namespace, name, stream, result);
                }
            }
        }
    }

    private static void scanArchive(File archive, String folder, Map<ResourceLocation, JsonElement> result) throws IOException {
        // Entries come in archive order without sorting, so duplicate keys within one archive
        // resolve by that order.
        try (ZipFile zip = new ZipFile(archive)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String path = entry.getName();
                if (entry.isDirectory() || !path.startsWith("data/") || !path.endsWith(".json")) continue;
                String rest = path.substring(5);
                int slash = rest.indexOf('/');
                // Skips files lying directly in data/ and paths whose namespace would be empty.
                if (slash <= 0) continue;
                String namespace = rest.substring(0, slash);
                String inner = rest.substring(slash + 1);
                if (!inner.startsWith(folder + "/")) continue;
                // For data/foo/npcs/a/b.json, rest is foo/npcs/a/b.json, the namespace is foo,
                // inner is npcs/a/b.json and the name is a/b, which matches the directory walk.
                String name = inner.substring(folder.length() + 1, inner.length() - 5);
                try (InputStream stream = zip.getInputStream(entry)) {
                    put(namespace, name, stream, result);
                }
            }
        }
    }

    /**
     * Gson yields null for an empty stream, which is skipped rather than stored. Any exception
     * while parsing or building the key is logged, and only that file is lost.
     */
    private static void put(String namespace, String name, InputStream stream, Map<ResourceLocation, JsonElement> result) {
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            JsonElement element = GSON.fromJson(reader, JsonElement.class);
            if (element != null) result.put(new ResourceLocation(namespace, name), element);
        } catch (Exception exception) {
            NpcDirector.LOGGER.warn("JSON invalido {}:{}: {}", namespace, name, exception.getMessage());
        }
    }
}
