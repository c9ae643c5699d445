/*
 * Stand-in for Fabric's ClientModInitializer (the "client" entrypoint), written from NPC Director's
 * calls. Not Fabric's code.
 */
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
