/*
 * Stand-in for Minecraft's PermissionSet: what a player or command source may do, by operator
 * level. Written from NPC Director's calls, not Mojang's code.
 */
package net.minecraft.server.permissions;

public interface PermissionSet {
    PermissionSet ALL_PERMISSIONS = permission -> true;

    boolean hasPermission(Permission permission);

    static PermissionSet forLevel(int level) {
        return permission -> level >= permission.level();
    }
}
