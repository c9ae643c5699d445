/*
 * Stand-in for Minecraft's Enemy marker (hostile mobs), written from NPC Director's calls. Not
 * Mojang's code.
 */
package net.minecraft.world.entity.monster;

public interface Enemy {
}
