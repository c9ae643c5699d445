/*
 * Stand-in for Minecraft's AbstractTexture, written from NPC Director's calls. Not Mojang's code.
 */
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
}
