/*
 * Stand-in for Minecraft's HumanoidRenderState, written for NPC Director. Not Mojang's code.
 */
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState extends LivingEntityRenderState {
    public boolean isPassenger;
}
