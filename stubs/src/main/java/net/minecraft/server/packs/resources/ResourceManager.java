/*
 * Stand-in for Minecraft's ResourceManager, written from NPC Director's calls. Not Mojang's code.
 */
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;

public interface ResourceManager {
    Optional<Resource> getResource(Identifier id);

    /** Every file under <namespace>/<folder>/, keyed namespace:folder/rest, filtered. */
    Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter);
}
