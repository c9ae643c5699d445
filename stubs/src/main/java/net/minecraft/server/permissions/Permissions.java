/*
 * Stand-in for Minecraft's Permissions, written from NPC Director's calls. Not Mojang's code.
 */
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_GAMEMASTER = new Permission(2);
    public static final Permission COMMANDS_OWNER = new Permission(4);

    private Permissions() {
    }
}
