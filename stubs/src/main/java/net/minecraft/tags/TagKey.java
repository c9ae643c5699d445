/*
 * Stand-in for Minecraft's TagKey, written from NPC Director's calls. Not Mojang's code.
 */
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

/**
 * Holds only a location; Minecraft's TagKey also names its registry.
 */
public record TagKey<T>(Identifier location) {
}
