/*
 * Stand-in for Minecraft's SoundEvent, written from NPC Director's calls. Not Mojang's code.
 */
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
}
