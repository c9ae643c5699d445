/*
 * Stand-in for Minecraft's ComponentContents, written from NPC Director's calls. Not Mojang's
 * code.
 */
package net.minecraft.network.chat;

public interface ComponentContents {
    /** This content's own text, without siblings. */
    String resolve();
}
