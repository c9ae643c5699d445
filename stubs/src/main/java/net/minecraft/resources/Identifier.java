/*
 * Stand-in for Minecraft's Identifier (namespace:path), written from NPC Director's calls.
 * Not Mojang's code.
 */
package net.minecraft.resources;

import java.util.regex.Pattern;

public final class Identifier implements Comparable<Identifier> {
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]+");
    private static final Pattern PATH = Pattern.compile("[a-z0-9_./-]+");

    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        Identifier id = tryBuild(namespace, path);
        if (id == null) throw new IllegalArgumentException("Invalid identifier: " + namespace + ":" + path);
        return id;
    }

    public static Identifier withDefaultNamespace(String path) {
        return fromNamespaceAndPath("minecraft", path);
    }

    public static Identifier tryBuild(String namespace, String path) {
        if (namespace == null || path == null || !NAMESPACE.matcher(namespace).matches()
                || !PATH.matcher(path).matches()) {
            return null;
        }
        return new Identifier(namespace, path);
    }

    /** "path" means minecraft:path; null when malformed. */
    public static Identifier tryParse(String text) {
        if (text == null) return null;
        int colon = text.indexOf(':');
        return colon < 0 ? tryBuild("minecraft", text)
                : tryBuild(colon == 0 ? "minecraft" : text.substring(0, colon), text.substring(colon + 1));
    }

    public static Identifier parse(String text) {
        Identifier id = tryParse(text);
        if (id == null) throw new IllegalArgumentException("Invalid identifier: " + text);
        return id;
    }

    public String getNamespace() { return namespace; }

    public String getPath() { return path; }

    @Override
    public boolean equals(Object other) {
        return other instanceof Identifier id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override
    public String toString() { return namespace + ":" + path; }

    /**
     * Orders by the whole namespace:path text, while Minecraft's Identifier compares the paths
     * first and the namespaces only on a tie, so sorted maps keyed by Identifier can order entries
     * differently here.
     */
    @Override
    public int compareTo(Identifier other) { return toString().compareTo(other.toString()); }
}
