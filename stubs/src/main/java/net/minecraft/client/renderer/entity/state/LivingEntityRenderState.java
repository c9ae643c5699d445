/*
 * Stand-in for Minecraft's LivingEntityRenderState, written for NPC Director. Not Mojang's code.
 */
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float scale = 1.0F;
}
