/*
 * Stand-in for Minecraft's ModelPart (the stand-in draws no geometry), written for NPC Director.
 * Not Mojang's code.
 */
package net.minecraft.client.model.geom;

public final class ModelPart {
}
