/*
 * Stand-in for Fabric's ModInitializer (the "main" entrypoint), written from NPC Director's calls.
 * Not Fabric's code.
 */
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
