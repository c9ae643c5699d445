/*
 * Stand-in for Minecraft's Commands: the server's dispatcher (with vanilla "say"), permission
 * checks by operator level, and running a typed command, where a bad or unknown one sends the
 * source a red failure. Written from NPC Director's calls, not Mojang's code.
 */
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;

public class Commands {
    public static final int LEVEL_GAMEMASTERS = 2;

    /** Where the commands are registered: the integrated server of the launcher. */
    public enum CommandSelection { INTEGRATED }

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // Only vanilla "say" is registered here, where Minecraft's Commands registers every
        // vanilla command. This "say" also sends plain text, with the source's name in brackets,
        // to each player instead of broadcasting it as a chat message.
        dispatcher.register(literal("say").requires(hasPermission(LEVEL_GAMEMASTERS))
                .then(argument("message", StringArgumentType.greedyString()).executes(context -> {
                    Component line = Component.literal("[" + context.getSource().getTextName() + "] "
                            + StringArgumentType.getString(context, "message"));
                    for (ServerPlayer player : context.getSource().getServer().getPlayerList().getPlayers()) {
                        player.sendSystemMessage(line);
                    }
                    return 1;
                })));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static Predicate<CommandSourceStack> hasPermission(int level) {
        return source -> source.permissions().hasPermission(new Permission(level));
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
            e.printStackTrace();
        }
    }
}
