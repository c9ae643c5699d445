/*
 * Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with which permissions,
 * and where its output goes. Failures are sent in red. Written from NPC Director's calls, not
 * Mojang's code.
 */
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final CommandSource source;
    private final Vec3 position;
    private final ServerLevel level;
    private final PermissionSet permissions;
    private final String textName;
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, PermissionSet permissions,
                              String textName, Entity entity) {
        this.source = source;
        this.position = position;
        this.level = level;
        this.permissions = permissions;
        this.textName = textName;
        this.entity = entity;
    }

    public CommandSourceStack withSource(CommandSource source) {
        return new CommandSourceStack(source, position, level, permissions, textName, entity);
    }

    public CommandSourceStack withPermission(PermissionSet permissions) {
        return new CommandSourceStack(source, position, level, permissions, textName, entity);
    }

    public PermissionSet permissions() { return permissions; }

    public Vec3 getPosition() { return position; }

    public ServerLevel getLevel() { return level; }

    public MinecraftServer getServer() { return level.getServer(); }

    public Entity getEntity() { return entity; }

    public String getTextName() { return textName; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        // Minecraft throws a shared translatable error type here, not a new exception with literal
        // text.
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** To the source, and with broadcast also to the other operators, as "[name: message]". */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        Component text = message.get();
        if (source.acceptsSuccess()) source.sendSystemMessage(text);
        if (!broadcast || !source.shouldInformAdmins()) return;
        // No silent flag or gamerule is consulted. Minecraft's version also checks
        // sendCommandFeedback and logAdminCommands, and builds the broadcast from a translation
        // key in gray italic.
        for (ServerPlayer player : getServer().getPlayerList().getPlayers()) {
            if (player != source && player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
                player.sendSystemMessage(Component.literal("[" + textName + ": ").append(text).append("]")
                        .withStyle(ChatFormatting.GRAY));
            }
        }
    }

    public void sendFailure(Component message) {
        if (source.acceptsFailure()) source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }
}
