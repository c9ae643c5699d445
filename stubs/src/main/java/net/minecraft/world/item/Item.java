/*
 * Stand-in for Minecraft's Item, written from NPC Director's calls. Not Mojang's code.
 */
package net.minecraft.world.item;

public class Item {
}
