/*
 * Stand-in for Minecraft's PlayerSkin (textures and arm model), written from NPC Director's calls.
 * Not Mojang's code.
 */
package net.minecraft.world.entity.player;

import net.minecraft.resources.Identifier;

public record PlayerSkin(Identifier body, Identifier cape, Identifier elytra, PlayerModelType model, boolean secure) {
}
