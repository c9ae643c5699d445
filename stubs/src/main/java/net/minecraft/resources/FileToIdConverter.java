/*
 * Stand-in for Minecraft's FileToIdConverter, written from NPC Director's calls. Not Mojang's code.
 */
package net.minecraft.resources;

import java.util.Map;

import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public record FileToIdConverter(String prefix, String extension) {
    public static FileToIdConverter json(String folder) { return new FileToIdConverter(folder, ".json"); }

    public Map<Identifier, Resource> listMatchingResources(ResourceManager manager) {
        return manager.listResources(prefix, id -> id.getPath().endsWith(extension));
    }

    /** data file ns:folder/a/b.json is the id ns:a/b. */
    public Identifier fileToId(Identifier file) {
        String path = file.getPath();
        return Identifier.fromNamespaceAndPath(file.getNamespace(),
                path.substring(prefix.length() + 1, path.length() - extension.length()));
    }
}
