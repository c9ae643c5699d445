/*
 * Stand-in for Minecraft's ServerPlayer: a connected player with an operator level; its chat is
 * printed as "[chat NAME] text". Written from NPC Director's calls, not Mojang's code.
 */
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.main.Main;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player implements CommandSource {
    private final int permissionLevel;
    /** True when this player's game has a client with the mod (only the launcher's own player). */
    public final boolean hasClient;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);

    public ServerPlayer(ServerLevel level, GameProfile profile, int permissionLevel, boolean creative, boolean hasClient) {
        super(level, profile, creative);
        this.permissionLevel = permissionLevel;
        this.hasClient = hasClient;
    }

    public PermissionSet permissions() { return PermissionSet.forLevel(permissionLevel); }

    @Override
    public void sendSystemMessage(Component message) {
        // Printed here, not sent to a client.
        Main.print("[chat " + getName().getString() + "] " + message.getString());
    }

    @Override
    public boolean acceptsSuccess() { return true; }

    @Override
    public boolean acceptsFailure() { return true; }

    @Override
    public boolean shouldInformAdmins() { return true; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), level(), permissions(), getName().getString(), this);
    }
}
