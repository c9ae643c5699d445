/*
 * Stand-in for Minecraft's DataFixTypes (no data fixing happens), written from NPC Director's
 * calls. Not Mojang's code.
 */
package net.minecraft.util.datafix;

public enum DataFixTypes {
    /**
     * Only two of Minecraft's data fix types are here.
     */
    LEVEL, SAVED_DATA_COMMAND_STORAGE
}
