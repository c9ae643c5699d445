/*
 * Stand-in for Minecraft's EntityDimensions, written for NPC Director. Not Mojang's code.
 */
package net.minecraft.world.entity;

/**
 * Width and height only; Minecraft's also carries eye height and whether the size is fixed.
 */
public record EntityDimensions(float width, float height) {
}
