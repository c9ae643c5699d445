/*
 * Stand-in for Minecraft's Permission: here, an operator level that grants it. Written from NPC
 * Director's calls, not Mojang's code.
 */
package net.minecraft.server.permissions;

public record Permission(int level) {
}
