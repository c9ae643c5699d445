/*
 * Stand-in for Minecraft's AvatarRenderState (a player-like figure with a skin), written for NPC
 * Director. Not Mojang's code.
 */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.PlayerSkin;

public class AvatarRenderState extends HumanoidRenderState {
    public PlayerSkin skin = DefaultPlayerSkin.getDefaultSkin();
}
