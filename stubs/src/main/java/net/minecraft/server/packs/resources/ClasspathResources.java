/*
 * Part of the Minecraft stand-in (not Mojang's code): finds resource files the way a pack would,
 * under <root>/<namespace>/<folder>/ on the classpath (folders and jars) and in plain folders.
 */
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public final class ClasspathResources {
    private ClasspathResources() {
    }

    /** Every file under root/ns/folder/ on the classpath, keyed ns:path-below-folder. */
    public static Map<Identifier, URL> list(String root, String folder) {
        Map<Identifier, URL> found = new TreeMap<>();
        try {
            Enumeration<URL> roots = ClasspathResources.class.getClassLoader().getResources(root);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    found.putAll(listFolder(Path.of(URI.create(url.toString())), folder));
                } else if (url.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    try (JarFile jar = connection.getJarFile()) {
                        for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
                            String name = entries.nextElement().getName();
                            String[] parts = name.split("/", 4);
                            if (parts.length == 4 && parts[0].equals(root) && parts[2].equals(folder)
                                    && !name.endsWith("/")) {
                                Identifier id = Identifier.tryBuild(parts[1], parts[3]);
                                if (id != null) found.put(id, new URL("jar:" + connection.getJarFileURL() + "!/" + name));
                            }
                        }
                    }
                }
            }
        } catch (IOException ignored) {
            // nothing more can be listed
        }
        return found;
    }

    public static URL url(Path file) {
        try {
            return file.toUri().toURL();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Every file under base/ns/folder/ in a plain folder, keyed ns:path-below-folder. */
    public static Map<Identifier, URL> listFolder(Path base, String folder) {
        Map<Identifier, URL> found = new TreeMap<>();
        if (!Files.isDirectory(base)) return found;
        try (Stream<Path> namespaces = Files.list(base)) {
            for (Path ns : (Iterable<Path>) namespaces::iterator) {
                Path dir = ns.resolve(folder);
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        if (!Files.isRegularFile(file)) continue;
                        String path = dir.relativize(file).toString().replace('\\', '/');
                        Identifier id = Identifier.tryBuild(ns.getFileName().toString(), path);
                        if (id != null) found.put(id, url(file));
                    }
                }
            }
        } catch (IOException ignored) {
            // nothing more can be listed
        }
        return found;
    }
}
