/*
 * Stand-in for Minecraft's EntityDataAccessor, written from NPC Director's calls. Not Mojang's
 * code.
 */
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
