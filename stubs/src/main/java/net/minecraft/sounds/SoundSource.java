/*
 * Stand-in for Minecraft's SoundSource, written from NPC Director's calls. Not Mojang's code.
 */
package net.minecraft.sounds;

public enum SoundSource {
    NEUTRAL
}
