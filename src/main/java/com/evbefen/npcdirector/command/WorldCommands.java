/*
 * Registers "npcdirector world" subcommands that inspect and delete named path and dialogue
 * entries held in the server's WorldContent. "list" prints both counts, "path <name>" or "dialogue
 * <name>" prints the stored JSON, and adding "remove" deletes that entry. show and remove use one
 * boolean to pick the path or dialogue store. An unknown name gets the same missing-entry failure
 * and returns 0.
 */
package com.evbefen.npcdirector.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.evbefen.npcdirector.util.DebugLog;
import com.evbefen.npcdirector.world.WorldContent;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class WorldCommands {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The name argument is a single unquoted word, so entries whose names need quoting cannot
        // be reached here.
        dispatcher.register(Commands.literal("npcdirector")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("world")
                        .then(Commands.literal("list").executes(WorldCommands::list))
                        .then(Commands.literal("path")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(context -> show(context, true))
                                        .then(Commands.literal("remove").executes(context -> remove(context, true)))))
                        .then(Commands.literal("dialogue")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(context -> show(context, false))
                                        .then(Commands.literal("remove").executes(context -> remove(context, false))))))
        );
    }

    private static int list(CommandContext<CommandSourceStack> context) {
        WorldContent content = WorldContent.get(context.getSource().getServer());
        // Counts are read into locals before building the message, because sendSuccess takes a
        // supplier. false keeps the reply to the caller only.
        int pathCount = content.pathCount();
        int dialogueCount = content.dialogueCount();
        context.getSource().sendSuccess(() -> Component.translatableWithFallback("npcdirector.msg.world.list", "[NPCDirector] World data: paths=%s dialogues=%s", pathCount, dialogueCount), false);
        return 1;
    }

    private static int show(CommandContext<CommandSourceStack> context, boolean path) {
        String name = StringArgumentType.getString(context, "name");
        WorldContent content = WorldContent.get(context.getSource().getServer());
        // A null result means no entry with that name exists in the chosen store.
        String json = path ? content.path(name) : content.dialogue(name);
        if (json == null) {
            context.getSource().sendFailure(Component.translatableWithFallback("npcdirector.msg.world.missing", "[NPCDirector] World entry does not exist: %s", name));
            return 0;
        }
        // Component.literal shows the JSON as plain text rather than parsing it as a text
        // component.
        context.getSource().sendSuccess(() -> Component.literal(json), false);
        return 1;
    }

    private static int remove(CommandContext<CommandSourceStack> context, boolean path) {
        String name = StringArgumentType.getString(context, "name");
        WorldContent content = WorldContent.get(context.getSource().getServer());
        boolean removed = path ? content.removePath(name) : content.removeDialogue(name);
        if (!removed) {
            context.getSource().sendFailure(Component.translatableWithFallback("npcdirector.msg.world.missing", "[NPCDirector] World entry does not exist: %s", name));
            return 0;
        }
        // Logged only after the removal succeeded. The success message is broadcast to operators
        // because world data changed.
        DebugLog.action("world remove " + name);
        context.getSource().sendSuccess(() -> Component.translatableWithFallback("npcdirector.msg.world.removed", "[NPCDirector] World entry removed: %s", name), true);
        return 1;
    }
}
