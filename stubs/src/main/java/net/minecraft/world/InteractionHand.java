/*
 * Stand-in for Minecraft's InteractionHand, written from NPC Director's calls. Not Mojang's code.
 */
package net.minecraft.world;

public enum InteractionHand {
    /**
     * No OFF_HAND here, which Minecraft's InteractionHand has.
     */
    MAIN_HAND
}
