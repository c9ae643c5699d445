/*
 * Stand-in for Minecraft's SpawnGroupData, written from NPC Director's calls. Not Mojang's code.
 */
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
