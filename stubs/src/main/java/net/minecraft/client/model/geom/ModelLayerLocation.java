/*
 * Stand-in for Minecraft's ModelLayerLocation, written for NPC Director. Not Mojang's code.
 */
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public record ModelLayerLocation(Identifier model, String layer) {
}
