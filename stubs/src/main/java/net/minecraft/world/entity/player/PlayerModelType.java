/*
 * Stand-in for Minecraft's PlayerModelType (arm width), written from NPC Director's calls. Not
 * Mojang's code.
 */
package net.minecraft.world.entity.player;

public enum PlayerModelType {
    SLIM, WIDE
}
