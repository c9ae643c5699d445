/*
 * Stand-in for Minecraft's EntitySpawnReason, written from NPC Director's calls. Not Mojang's code.
 */
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    COMMAND, LOAD
}
