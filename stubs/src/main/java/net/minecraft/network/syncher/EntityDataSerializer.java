/*
 * Stand-in for Minecraft's EntityDataSerializer, written from NPC Director's calls. Not Mojang's
 * code.
 */
package net.minecraft.network.syncher;

public record EntityDataSerializer<T>(Class<T> type) {
}
