/*
 * Stand-in for Minecraft's PackType, written from NPC Director's calls. Not Mojang's code.
 */
package net.minecraft.server.packs;

public enum PackType {
    SERVER_DATA
}
