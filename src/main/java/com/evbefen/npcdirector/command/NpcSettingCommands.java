/*
 * Builds the command subtree under "npcdirector npc <target>" that edits a single mod NPC's
 * settings, open only to sources with gamemaster permission. Most branches go through edit, which
 * resolves the target with npcOf, applies a change to the NPC's profile, hands the profile back to
 * setProfile, reports success and logs the action. Equipment and skin changes go through
 * AdminService instead, which returns whether it accepted the input. Sound ids are checked before
 * edit runs. Each executor returns 1 on success and 0 when the target is not a mod NPC or the
 * input is rejected.
 */
package com.evbefen.npcdirector.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.evbefen.npcdirector.admin.AdminService;
import com.evbefen.npcdirector.data.NpcProfile;
import com.evbefen.npcdirector.entity.QuestNpcEntity;
import com.evbefen.npcdirector.util.DebugLog;
import com.evbefen.npcdirector.util.Validate;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class NpcSettingCommands {

    /**
     * Each word's position in this array is the mode passed to setArmModel: "auto" is 0, "wide" 1,
     * "slim" 2. Reordering the array changes which mode each word sets.
     */
    private static final String[] ARMS = {"auto", "wide", "slim"};

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Shared node that every subcommand below hangs from, so each one needs an entity selector
        // first, as in "npcdirector npc <target> scale 1.5".
        RequiredArgumentBuilder<CommandSourceStack, EntitySelector> target =
                Commands.argument("target", EntityArgument.entity());

        // greedyString takes the rest of the input, so the value may contain spaces; skin trims it
        // before use.
        target.then(Commands.literal("skin").then(Commands.argument("value", StringArgumentType.greedyString())
                .executes(NpcSettingCommands::skin)));

        LiteralArgumentBuilder<CommandSourceStack> equip = Commands.literal("equip");
        // Adds one literal per EQUIP_NAMES entry, and the slot index passed to equip is that
        // entry's position in the array.
        for (int index = 0; index < QuestNpcEntity.EQUIP_NAMES.length; index++) {
            // Copied into an effectively final local because the lambda cannot capture the
            // changing loop variable.
            final int slot = index;
            equip.then(Commands.literal(QuestNpcEntity.EQUIP_NAMES[index])
                    .then(Commands.argument("item", StringArgumentType.greedyString())
                            .executes(context -> equip(context, slot))));
        }
        target.then(equip);

        // The argument type rejects values outside SCALE_MIN..SCALE_MAX while parsing, so setScale
        // only receives in-range floats.
        target.then(Commands.literal("scale").then(Commands.argument("value", FloatArgumentType.floatArg(Validate.SCALE_MIN, Validate.SCALE_MAX))
                .executes(context -> edit(context, "scale", npc -> npc.getProfile().setScale(FloatArgumentType.getFloat(context, "value"))))));

        LiteralArgumentBuilder<CommandSourceStack> arms = Commands.literal("arms");
        for (int index = 0; index < ARMS.length; index++) {
            final int mode = index;
            arms.then(Commands.literal(ARMS[index]).executes(context -> edit(context, "arms " + ARMS[mode],
                    npc -> npc.getProfile().setArmModel(mode))));
        }
        target.then(arms);

        // Each bool call adds "<name> true|false" and reuses the name as the label in the success
        // message, for example "sit updated".
        target.then(bool("enabled", (profile, value) -> profile.setEnabled(value)));
        target.then(bool("showname", (profile, value) -> profile.setNameVisible(value)));
        // Only integers 0 to 15 inclusive parse; anything else fails before edit runs.
        target.then(Commands.literal("namecolor").then(Commands.argument("value", IntegerArgumentType.integer(0, 15))
                .executes(context -> edit(context, "namecolor", npc -> npc.getProfile().setNameColor(IntegerArgumentType.getInteger(context, "value"))))));
        target.then(bool("look", (profile, value) -> profile.setLookAtPlayer(value)));
        target.then(bool("still", (profile, value) -> profile.setStationary(value)));
        target.then(bool("invulnerable", (profile, value) -> profile.setInvulnerable(value)));
        target.then(bool("sit", (profile, value) -> profile.setSitting(value)));
        target.then(Commands.literal("speed").then(Commands.argument("value", FloatArgumentType.floatArg(Validate.SPEED_MIN, Validate.SPEED_MAX))
                .executes(context -> edit(context, "speed", npc -> npc.getProfile().setPatrolSpeed(FloatArgumentType.getFloat(context, "value"))))));

        target.then(Commands.literal("greeting").then(Commands.argument("value", StringArgumentType.greedyString())
                .executes(context -> {
                    String text = StringArgumentType.getString(context, "value");
                    // "none" in any letter case clears the greeting; other text is passed through
                    // cleanText with the GREETING_MAX limit. This is computed before edit so the
                    // lambda captures the final value.
                    String clean = text.equalsIgnoreCase("none") ? "" : Validate.cleanText(text, Validate.GREETING_MAX);
                    return edit(context, "greeting", npc -> npc.getProfile().setGreeting(clean));
                })));

        target.then(Commands.literal("greetrange").then(Commands.argument("value", IntegerArgumentType.integer(1, 16))
                .executes(context -> edit(context, "greetrange", npc -> npc.getProfile().setGreetRange(IntegerArgumentType.getInteger(context, "value"))))));

        // "sound none" clears the sound id; "sound <id> [volume] [pitch]" defaults missing values
        // to 1.0, so "sound <id> 0.5" stores volume 0.5 and pitch 1.0. Volume must be 0 to 2 and
        // pitch 0.5 to 2.
        target.then(Commands.literal("sound")
                .then(Commands.literal("none").executes(context -> edit(context, "sound none", npc -> npc.getProfile().setSoundId(""))))
                .then(Commands.argument("id", IdentifierArgument.id())
                        .executes(context -> sound(context, 1.0F, 1.0F))
                        .then(Commands.argument("volume", FloatArgumentType.floatArg(0.0F, 2.0F))
                                .executes(context -> sound(context, FloatArgumentType.getFloat(context, "volume"), 1.0F))
                                .then(Commands.argument("pitch", FloatArgumentType.floatArg(0.5F, 2.0F))
                                        .executes(context -> sound(context, FloatArgumentType.getFloat(context, "volume"), FloatArgumentType.getFloat(context, "pitch")))))));

        // WorldCommands also registers the "npcdirector" root; Brigadier merges children of nodes
        // with the same literal name.
        dispatcher.register(Commands.literal("npcdirector")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("npc").then(target)));
    }

    /**
     * Lets bool take a setter lambda that receives the profile and the parsed boolean.
     */
    private interface ProfileBool {
        void set(NpcProfile profile, boolean value);
    }

    private static ArgumentBuilder<CommandSourceStack, ?> bool(String name, ProfileBool setter) {
        return Commands.literal(name).then(Commands.argument("value", BoolArgumentType.bool())
                .executes(context -> edit(context, name, npc -> setter.set(npc.getProfile(), BoolArgumentType.getBool(context, "value")))));
    }

    /**
     * getEntity can throw CommandSyntaxException if the selector finds nothing. A found entity
     * that is not a QuestNpcEntity gets a failure message and null, so every caller must
     * null-check and return 0.
     */
    private static QuestNpcEntity npcOf(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Entity entity = EntityArgument.getEntity(context, "target");
        if (entity instanceof QuestNpcEntity npc) {
            return npc;
        }
        context.getSource().sendFailure(Component.translatableWithFallback("npcdirector.msg.not_npc", "[NPCDirector] The target is not an NPC of this mod"));
        return null;
    }

    /**
     * Applies change, then passes the same profile object back to setProfile so the entity's
     * setter runs after an in-place edit. The label names the setting in the success message and
     * the log line.
     */
    private static int edit(CommandContext<CommandSourceStack> context, String label, Consumer<QuestNpcEntity> change)
            throws CommandSyntaxException {
        QuestNpcEntity npc = npcOf(context);
        if (npc == null) {
            return 0;
        }
        change.accept(npc);
        npc.setProfile(npc.getProfile());
        // true also broadcasts the message to other operators.
        context.getSource().sendSuccess(() -> Component.translatableWithFallback("npcdirector.msg.updated", "[NPCDirector] %s updated", label), true);
        DebugLog.action("npc " + label + " por comando");
        return 1;
    }

    /**
     * The sound id is checked before edit, and so before the target is resolved. An unknown id
     * fails even if the target is not an NPC, and nothing is changed.
     */
    private static int sound(CommandContext<CommandSourceStack> context, float volume, float pitch) throws CommandSyntaxException {
        String id = IdentifierArgument.getId(context, "id").toString();
        if (Validate.sound(id) == null) {
            context.getSource().sendFailure(Component.translatableWithFallback("npcdirector.msg.sound.missing", "[NPCDirector] Sound does not exist: %s", id));
            DebugLog.denied("comando sound con id inexistente: " + id);
            return 0;
        }
        // Id, volume and pitch are set inside one edit, so there is a single setProfile call and
        // one success message.
        return edit(context, "sound", npc -> {
            npc.getProfile().setSoundId(id);
            npc.getProfile().setSoundVolume(volume);
            npc.getProfile().setSoundPitch(pitch);
        });
    }

    /**
     * AdminService.setEquip both validates and applies the item. On false, the item text is cut to
     * 60 characters by cleanText before it is shown and logged.
     */
    private static int equip(CommandContext<CommandSourceStack> context, int index) throws CommandSyntaxException {
        QuestNpcEntity npc = npcOf(context);
        if (npc == null) {
            return 0;
        }
        String item = StringArgumentType.getString(context, "item");
        if (!AdminService.setEquip(npc, index, item)) {
            context.getSource().sendFailure(Component.translatableWithFallback("npcdirector.msg.item.missing", "[NPCDirector] Item does not exist: %s", Validate.cleanText(item, 60)));
            DebugLog.denied("comando equip con objeto inexistente: " + Validate.cleanText(item, 60));
            return 0;
        }
        // isClear decides whether the item means "empty the slot"; otherwise the raw item text is
        // echoed with the slot name.
        context.getSource().sendSuccess(() -> Validate.isClear(item)
                ? Component.translatableWithFallback("npcdirector.msg.equip.cleared", "[NPCDirector] Equipment %s: empty", QuestNpcEntity.EQUIP_NAMES[index])
                : Component.translatableWithFallback("npcdirector.msg.equip.set", "[NPCDirector] Equipment %s: %s", QuestNpcEntity.EQUIP_NAMES[index], item), true);
        DebugLog.action("npc equip " + QuestNpcEntity.EQUIP_NAMES[index] + " por comando");
        return 1;
    }

    /**
     * startSkin returns false when it rejects the name. Its result is reported right away, while
     * the skin itself is resolved in the background.
     */
    private static int skin(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        QuestNpcEntity npc = npcOf(context);
        if (npc == null) {
            return 0;
        }
        String name = StringArgumentType.getString(context, "value").trim();
        // player stays null when the command comes from the console or a non-player entity; the
        // notifier is built from it and the server.
        ServerPlayer player = context.getSource().getEntity() instanceof ServerPlayer sp ? sp : null;
        boolean ok = AdminService.startSkin(npc, name, AdminService.notifier(player, context.getSource().getServer()));
        if (!ok) {
            context.getSource().sendFailure(Component.translatableWithFallback("npcdirector.msg.skin.invalid_name", "[NPCDirector] Invalid skin name (1 to 16 characters A-Z a-z 0-9 _)"));
            DebugLog.denied("comando skin con nombre no valido: " + Validate.cleanText(name, 40));
            return 0;
        }
        // "none" in any case gets the default-skin message; other names are echoed back.
        context.getSource().sendSuccess(() -> name.equalsIgnoreCase("none")
                ? Component.translatableWithFallback("npcdirector.msg.skin.set_default", "[NPCDirector] Skin: default (resolving in the background)")
                : Component.translatableWithFallback("npcdirector.msg.skin.set", "[NPCDirector] Skin: %s (resolving in the background)", name), true);
        DebugLog.action("npc skin por comando: " + name);
        return 1;
    }
}
