/*
 * Stand-in for Minecraft's Attribute, written from NPC Director's calls. Not Mojang's code.
 */
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String name, double defaultValue) {
}
