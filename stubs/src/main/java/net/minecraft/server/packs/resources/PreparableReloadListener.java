/*
 * Stand-in for Minecraft's PreparableReloadListener, reduced to one call made when the packs load.
 * Written from NPC Director's calls, not Mojang's code.
 */
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}
