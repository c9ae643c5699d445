/*
 * Builds the /npcdirector command tree for gamemaster-level operators and routes each leaf to a
 * static handler here, then lets NpcSettingCommands and WorldCommands add their commands to the
 * same dispatcher. The handlers fall into four groups: opening the admin panel through
 * AdminService, reading and writing quest states in the level's QuestManager, editing an NPC's
 * profile, and switching ModConfig's dev mode and DebugLog. Handlers return 1 on success and 0 on
 * refusal as Brigadier's command result, and report through sendSuccess or sendFailure. Only the
 * gui handlers check dev mode; every other branch works in either mode.
 */
package com.evbefen.npcdirector.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.evbefen.npcdirector.admin.AdminService;
import com.evbefen.npcdirector.config.ModConfig;
import com.evbefen.npcdirector.data.NpcProfile;
import com.evbefen.npcdirector.data.QuestRelevance;
import com.evbefen.npcdirector.dialogue.DialogueManager;
import com.evbefen.npcdirector.entity.QuestNpcEntity;
import com.evbefen.npcdirector.quest.QuestManager;
import com.evbefen.npcdirector.util.DebugLog;
import com.evbefen.npcdirector.waypoint.WaypointPathManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** {@code /npcdirector mode}, {@code debug}, {@code gui}, {@code npc} and {@code quest}. Dev permission (level 2). */
public class DevCommands {

    /**
     * Must be given the server's dispatcher during command registration; the tree below is one
     * root literal with five branches: mode, debug, gui, npc and quest.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the root literal, so every subcommand needs gamemaster
        // permission, including read-only ones such as quest get and debug log.
        dispatcher.register(Commands.literal("npcdirector")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("mode")
                        .then(Commands.literal("dev").executes(ctx -> setMode(ctx.getSource(), true)))
                        .then(Commands.literal("player").executes(ctx -> setMode(ctx.getSource(), false))))
                .then(Commands.literal("debug")
                        .then(Commands.literal("on").executes(ctx -> setDebug(ctx.getSource(), true)))
                        .then(Commands.literal("off").executes(ctx -> setDebug(ctx.getSource(), false)))
                        .then(Commands.literal("log").executes(DevCommands::showLog))
                        .then(Commands.literal("clear").executes(DevCommands::clearLog)))
                .then(Commands.literal("gui").executes(DevCommands::guiLooked)
                        .then(Commands.argument("target", EntityArgument.entity())
                                .executes(DevCommands::guiTarget)))
                .then(Commands.literal("npc")
                        .then(Commands.argument("target", EntityArgument.entity())
                                .then(Commands.literal("name")
                                        .then(Commands.argument("value", StringArgumentType.greedyString())
                                                .executes(ctx -> npcName(ctx.getSource(),
                                                        EntityArgument.getEntity(ctx, "target"),
                                                        StringArgumentType.getString(ctx, "value")))))
                                .then(Commands.literal("relevance")
                                        .then(Commands.literal("none").executes(ctx -> npcRelevance(ctx.getSource(),
                                                EntityArgument.getEntity(ctx, "target"), QuestRelevance.NONE)))
                                        .then(Commands.literal("indirect").executes(ctx -> npcRelevance(ctx.getSource(),
                                                EntityArgument.getEntity(ctx, "target"), QuestRelevance.INDIRECT)))
                                        .then(Commands.literal("main").executes(ctx -> npcRelevance(ctx.getSource(),
                                                EntityArgument.getEntity(ctx, "target"), QuestRelevance.MAIN))))
                                .then(Commands.literal("targetable")
                                        .then(Commands.argument("value", BoolArgumentType.bool())
                                                .executes(ctx -> npcTargetable(ctx.getSource(),
                                                        EntityArgument.getEntity(ctx, "target"),
                                                        BoolArgumentType.getBool(ctx, "value")))))
                                .then(Commands.literal("path")
                                        .then(Commands.argument("value", StringArgumentType.greedyString())
                                                .executes(ctx -> npcPath(ctx.getSource(),
                                                        EntityArgument.getEntity(ctx, "target"),
                                                        StringArgumentType.getString(ctx, "value")))))
                                .then(Commands.literal("dialogue")
                                        .then(Commands.argument("value", StringArgumentType.greedyString())
                                                .executes(ctx -> npcDialogue(ctx.getSource(),
                                                        EntityArgument.getEntity(ctx, "target"),
                                                        StringArgumentType.getString(ctx, "value")))))))
                .then(Commands.literal("quest")
                        .then(Commands.literal("set")
                                .then(Commands.argument("questId", StringArgumentType.string())
                                        .then(Commands.argument("state", StringArgumentType.string())
                                                .executes(ctx -> questSetGlobal(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "questId"),
                                                        StringArgumentType.getString(ctx, "state")))
                                                .then(Commands.argument("player", EntityArgument.player())
                                                        .executes(ctx -> questSetPlayer(ctx.getSource(),
                                                                EntityArgument.getPlayer(ctx, "player"),
                                                                StringArgumentType.getString(ctx, "questId"),
                                                                StringArgumentType.getString(ctx, "state")))))))
                        .then(Commands.literal("get")
                                .then(Commands.argument("questId", StringArgumentType.string())
                                        .executes(ctx -> questGetGlobal(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "questId")))
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .executes(ctx -> questGetPlayer(ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "player"),
                                                        StringArgumentType.getString(ctx, "questId")))))))
        );

        // Runs after the main tree is registered; both classes receive the same dispatcher.
        NpcSettingCommands.register(dispatcher);
        WorldCommands.register(dispatcher);
    }

    // --- Admin panel ---

    private static int guiLooked(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // getPlayerOrException throws a CommandSyntaxException for a non-player source such as the
        // console, before dev mode is even checked.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        if (!devRequired(ctx.getSource())) return 0;
        // AdminService.lookedAt yields null when it finds no NPC in the player's sight.
        QuestNpcEntity npc = AdminService.lookedAt(player);
        if (npc == null) {
            // Without an NPC the summon panel is still opened and the failure line is sent as
            // well, so the command reports 0 even though a panel appears.
            AdminService.openSummonPanel(player);
            ctx.getSource().sendFailure(Component.translatableWithFallback(
                    "npcdirector.msg.no_npc_near", "[NPCDirector] No NPC in sight within 6 blocks"));
            return 0;
        }
        AdminService.openFor(player, npc);
        return 1;
    }

    private static int guiTarget(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        if (!devRequired(ctx.getSource())) return 0;
        // EntityArgument resolves the selector to a single entity; asNpc then rejects anything
        // that is not a QuestNpcEntity and has already sent the failure message by the time it
        // returns null.
        Entity target = EntityArgument.getEntity(ctx, "target");
        QuestNpcEntity npc = asNpc(ctx.getSource(), target);
        if (npc == null) return 0;
        AdminService.openFor(player, npc);
        return 1;
    }

    /**
     * Gate for the admin panel: true in dev mode, otherwise it sends the hint to switch modes and
     * returns false so the caller ends with 0.
     */
    private static boolean devRequired(CommandSourceStack source) {
        if (ModConfig.isDevMode()) return true;
        source.sendFailure(Component.translatableWithFallback("npcdirector.msg.dev_required",
                "[NPCDirector] The edit panel is only available in developer mode. Use /npcdirector mode dev"));
        return false;
    }

    // --- Quests ---

    private static QuestManager questManager(CommandSourceStack source) {
        // Each call fetches the QuestManager for the source's own level, so quest states are read
        // and written in the level where the command runs.
        return QuestManager.get(source.getLevel());
    }

    private static int questSetGlobal(CommandSourceStack source, String questId, String state) {
        // The state string is stored exactly as typed; nothing here checks it against a set of
        // known states.
        questManager(source).setGlobalState(questId, state);
        // The true flag also relays this feedback to other operators; the get commands pass false
        // so lookups stay with the caller.
        source.sendSuccess(() -> Component.translatableWithFallback(
                "npcdirector.msg.quest.set_global", "[NPCDirector] Global quest %s = %s", questId, state), true);
        DebugLog.action("quest global set: " + questId + "=" + state);
        return 1;
    }

    private static int questSetPlayer(CommandSourceStack source, ServerPlayer player, String questId, String state) {
        // Per-player states are keyed by UUID rather than name, so they stay with the player after
        // a rename.
        questManager(source).setPlayerState(player.getUUID(), questId, state);
        source.sendSuccess(() -> Component.translatableWithFallback(
                "npcdirector.msg.quest.set_player", "[NPCDirector] Quest %s = %s for %s", questId, state,
                player.getName().getString()), true);
        DebugLog.action("quest player set: " + player.getName().getString() + " " + questId + "=" + state);
        return 1;
    }

    private static int questGetGlobal(CommandSourceStack source, String questId) {
        // Whatever getGlobalState returns goes straight into the second %s slot of the message,
        // unchecked.
        String state = questManager(source).getGlobalState(questId);
        source.sendSuccess(() -> Component.translatableWithFallback(
                "npcdirector.msg.quest.get_global", "[NPCDirector] %s (global) = %s", questId, state), false);
        return 1;
    }

    private static int questGetPlayer(CommandSourceStack source, ServerPlayer player, String questId) {
        String state = questManager(source).getPlayerState(player.getUUID(), questId);
        source.sendSuccess(() -> Component.translatableWithFallback(
                "npcdirector.msg.quest.get_player", "[NPCDirector] %s (%s) = %s", questId,
                player.getName().getString(), state), false);
        return 1;
    }

    // --- NPCs ---

    private static QuestNpcEntity asNpc(CommandSourceStack source, Entity entity) {
        // The pattern match doubles as the cast; any other entity gets the not_npc failure and a
        // null that every caller turns into result 0.
        if (entity instanceof QuestNpcEntity npc) {
            return npc;
        }
        source.sendFailure(Component.translatableWithFallback(
                "npcdirector.msg.not_npc", "[NPCDirector] The target is not an NPC of this mod"));
        return null;
    }

    private static int npcName(CommandSourceStack source, Entity entity, String value) {
        QuestNpcEntity npc = asNpc(source, entity);
        if (npc == null) return 0;
        // The profile is changed and passed back through setProfile, as the relevance command also
        // does; the targetable, path and dialogue commands edit the object returned by getProfile
        // without that call.
        NpcProfile profile = npc.getProfile();
        profile.setDisplayName(value);
        npc.setProfile(profile);
        source.sendSuccess(() -> Component.translatableWithFallback(
                "npcdirector.msg.npc.name", "[NPCDirector] Name: %s", value), true);
        DebugLog.action("npc name set: " + value);
        return 1;
    }

    private static int npcRelevance(CommandSourceStack source, Entity entity, QuestRelevance relevance) {
        QuestNpcEntity npc = asNpc(source, entity);
        if (npc == null) return 0;
        NpcProfile profile = npc.getProfile();
        profile.setQuestRelevance(relevance);
        npc.setProfile(profile);
        source.sendSuccess(() -> Component.translatableWithFallback(
                "npcdirector.msg.npc.relevance", "[NPCDirector] Relevance: %s", String.valueOf(relevance)), true);
        DebugLog.action("npc relevance set: " + relevance);
        return 1;
    }

    private static int npcTargetable(CommandSourceStack source, Entity entity, boolean value) {
        QuestNpcEntity npc = asNpc(source, entity);
        if (npc == null) return 0;
        // Writes the flag directly on the profile instance returned by getProfile.
        npc.getProfile().setTargetableByHostiles(value);
        source.sendSuccess(() -> Component.translatableWithFallback(
                "npcdirector.msg.npc.targetable", "[NPCDirector] Targetable by hostiles: %s", String.valueOf(value)),
                true);
        DebugLog.action("npc targetable set: " + value);
        return 1;
    }

    private static int npcPath(CommandSourceStack source, Entity entity, String value) {
        QuestNpcEntity npc = asNpc(source, entity);
        if (npc == null) return 0;
        // The path id is saved even when no path with that id is loaded; the warning further down
        // is the only sign of that.
        npc.getProfile().setAssignedPathId(value);
        // Patrol state is reset alongside the new id: the index goes back to 0 and the idle
        // counter is set to -1.
        npc.setPatrolIndex(0);
        npc.setPatrolIdleTicks(-1);
        source.sendSuccess(() -> Component.translatableWithFallback(
                "npcdirector.msg.npc.path_set", "[NPCDirector] Path assigned: %s", value), true);
        // The success message has already gone out, so this check only adds a separate warning
        // line and the command still returns 1.
        if (WaypointPathManager.get(value) == null) {
            source.sendFailure(Component.translatableWithFallback(
                    "npcdirector.msg.npc.path_missing", "[NPCDirector] Warning: path %s is not loaded", value));
        }
        DebugLog.action("npc path set: " + value);
        return 1;
    }

    private static int npcDialogue(CommandSourceStack source, Entity entity, String value) {
        QuestNpcEntity npc = asNpc(source, entity);
        if (npc == null) return 0;
        // Like the path, the dialogue id is stored whether or not DialogueManager has it loaded,
        // and a missing one only produces the warning below.
        npc.getProfile().setAssignedDialogueId(value);
        source.sendSuccess(() -> Component.translatableWithFallback(
                "npcdirector.msg.npc.dialogue_set", "[NPCDirector] Dialogue assigned: %s", value), true);
        if (DialogueManager.get(value) == null) {
            source.sendFailure(Component.translatableWithFallback(
                    "npcdirector.msg.npc.dialogue_missing", "[NPCDirector] Warning: dialogue %s is not loaded", value));
        }
        DebugLog.action("npc dialogue set: " + value);
        return 1;
    }

    // --- Modes and debug ---

    private static int setMode(CommandSourceStack source, boolean dev) {
        // This is the flag devRequired reads, so switching to player mode makes the gui commands
        // refuse from the next call on.
        ModConfig.setDevMode(dev);
        source.sendSuccess(() -> Component.translatableWithFallback(
                "npcdirector.msg.mode", "[NPCDirector] Mode: %s", dev ? "developer" : "player"), true);
        DebugLog.action("mode set to " + (dev ? "dev" : "player"));
        return 1;
    }

    private static int setDebug(CommandSourceStack source, boolean enabled) {
        // Only toggles logging; unlike the other setters it writes no DebugLog.action entry about
        // itself.
        DebugLog.setEnabled(enabled);
        source.sendSuccess(() -> Component.translatableWithFallback(
                "npcdirector.msg.debug", "[NPCDirector] Debug log: %s", String.valueOf(enabled)), true);
        return 1;
    }

    private static int showLog(CommandContext<CommandSourceStack> ctx) {
        // Asks DebugLog for 20 recent entries and sends each as its own literal line without
        // broadcasting; an empty result prints nothing and the command still returns 1.
        for (String line : DebugLog.recent(20)) {
            ctx.getSource().sendSuccess(() -> Component.literal(line), false);
        }
        return 1;
    }

    private static int clearLog(CommandContext<CommandSourceStack> ctx) {
        // Empties the stored entries; the confirmation is broadcast so other operators see that
        // the log was wiped.
        DebugLog.clear();
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "npcdirector.msg.log.cleared", "[NPCDirector] Log cleared"), true);
        return 1;
    }
}
