/*
 * Part of the Minecraft stand-in (not Mojang's code): the resources of the packs in force, that is
 * <root>/ on the classpath (the mod's own files) and then each extra pack folder, later ones
 * overriding earlier ones. The server reads "data" (plus world/datapacks/<pack>/data), the client
 * "assets".
 */
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;

public final class PackResourceManager implements ResourceManager {
    private final String root;
    private final List<Path> packFolders;

    public PackResourceManager(String root, List<Path> packFolders) {
        this.root = root;
        this.packFolders = packFolders;
    }

    @Override
    public Optional<Resource> getResource(Identifier id) {
        for (int i = packFolders.size() - 1; i >= 0; i--) {
            Path file = packFolders.get(i).resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(file)) return Optional.of(new Resource(ClasspathResources.url(file)));
        }
        URL url = getClass().getClassLoader().getResource(root + "/" + id.getNamespace() + "/" + id.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }

    @Override
    public Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new TreeMap<>();
        add(found, ClasspathResources.list(root, folder), folder, filter);
        for (Path pack : packFolders) add(found, ClasspathResources.listFolder(pack, folder), folder, filter);
        return found;
    }

    private static void add(Map<Identifier, Resource> found, Map<Identifier, URL> files, String folder,
                            Predicate<Identifier> filter) {
        files.forEach((id, url) -> {
            Identifier full = Identifier.fromNamespaceAndPath(id.getNamespace(), folder + "/" + id.getPath());
            if (filter.test(full)) found.put(full, new Resource(url));
        });
    }
}
