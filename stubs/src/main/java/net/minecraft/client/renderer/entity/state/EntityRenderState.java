/*
 * Stand-in for Minecraft's EntityRenderState, written for NPC Director. Not Mojang's code.
 */
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double x, y, z;
}
