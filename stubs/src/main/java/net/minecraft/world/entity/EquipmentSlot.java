/*
 * Stand-in for Minecraft's EquipmentSlot, written from NPC Director's calls. Not Mojang's code.
 */
package net.minecraft.world.entity;

public enum EquipmentSlot {
    /**
     * No BODY slot, which Minecraft's EquipmentSlot has.
     */
    MAINHAND, OFFHAND, HEAD, CHEST, LEGS, FEET
}
