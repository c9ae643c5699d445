/*
 * Stand-in for Minecraft's MobCategory, written for NPC Director. Not Mojang's code.
 */
package net.minecraft.world.entity;

public enum MobCategory {
    /**
     * Only CREATURE; Minecraft's also has MONSTER and others.
     */
    CREATURE
}
