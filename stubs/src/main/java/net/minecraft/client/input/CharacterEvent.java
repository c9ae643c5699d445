/*
 * Stand-in for Minecraft's CharacterEvent: one character typed into the focused widget. Written
 * for NPC Director, not Mojang's code.
 */
package net.minecraft.client.input;

public record CharacterEvent(int codepoint) {
}
