/*
 * Stand-in for Minecraft's DefaultPlayerSkin, written from NPC Director's calls. Not Mojang's code.
 */
package net.minecraft.client.resources;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public final class DefaultPlayerSkin {
    private static final PlayerSkin DEFAULT = new PlayerSkin(
            Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png"), null, null, PlayerModelType.WIDE, true);

    private DefaultPlayerSkin() {
    }

    public static PlayerSkin getDefaultSkin() { return DEFAULT; }
}
