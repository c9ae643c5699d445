/*
 * Stand-in for Minecraft's InteractionResult, written from NPC Director's calls. Not Mojang's
 * code.
 */
package net.minecraft.world;

public enum InteractionResult {
    /**
     * No FAIL here, which Minecraft's InteractionResult has.
     */
    SUCCESS, CONSUME, PASS
}
