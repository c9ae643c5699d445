/*
 * Stand-in for Minecraft's DifficultyInstance (the stand-in world has one difficulty). Written
 * from NPC Director's calls, not Mojang's code.
 */
package net.minecraft.world;

public final class DifficultyInstance {
}
