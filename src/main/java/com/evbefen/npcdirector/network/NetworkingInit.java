/*
 * Wires up the mod's custom packets. registerCommon binds each payload id to its codec for the
 * direction it may travel. registerServer attaches a handler to each client-to-server payload that
 * reads the sending player and queues the real work for the dialogue, admin, output or skin
 * services. It also adds a tracking hook that pushes NPC skins. Dialogue replies go back through
 * sendNodeOrClose, which clips text and options before building the packet.
 */
package com.evbefen.npcdirector.network;

import com.evbefen.npcdirector.admin.AdminService;
import com.evbefen.npcdirector.dialogue.DialogueInteractionHandler;
import com.evbefen.npcdirector.dialogue.DialogueManager;
import com.evbefen.npcdirector.dialogue.DialogueNode;
import com.evbefen.npcdirector.entity.QuestNpcEntity;
import com.evbefen.npcdirector.output.OutputService;
import com.evbefen.npcdirector.skin.CustomSkinService;

import java.util.List;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class NetworkingInit {
    /**
     * Clientbound entries are payloads the server may send, and serverbound entries are payloads
     * it will decode. A payload left out here cannot travel in that direction.
     */
    public static void registerCommon() {
        PayloadTypeRegistry.clientboundPlay().register(OpenDialoguePayload.ID, OpenDialoguePayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(CloseDialoguePayload.ID, CloseDialoguePayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ChooseDialoguePayload.ID, ChooseDialoguePayload.STREAM_CODEC);
        // CloseDialoguePayload is registered both ways: the server sends it to end a conversation,
        // and the client can send it back, which the receiver below hands to
        // DialogueInteractionHandler.close.
        PayloadTypeRegistry.serverboundPlay().register(CloseDialoguePayload.ID, CloseDialoguePayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenAdminPayload.ID, OpenAdminPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ApplyAdminPayload.ID, ApplyAdminPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(DeleteNpcPayload.ID, DeleteNpcPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SummonNpcPayload.ID, SummonNpcPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ApplySkinPayload.ID, ApplySkinPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SavePathPayload.ID, SavePathPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SaveDialoguePayload.ID, SaveDialoguePayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(OutputSubscribePayload.ID, OutputSubscribePayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OutputLinesPayload.ID, OutputLinesPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(AssignPathPayload.ID, AssignPathPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ImportSkinPayload.ID, ImportSkinPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SkinSyncPayload.ID, SkinSyncPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(PanelMessagePayload.ID, PanelMessagePayload.STREAM_CODEC);
    }

    /**
     * Call this after registerCommon, because Fabric only accepts a receiver for a payload type
     * that is already registered. Adding a client-to-server packet means registering its type
     * there and adding a receiver here.
     */
    public static void registerServer() {
        ServerPlayNetworking.registerGlobalReceiver(ChooseDialoguePayload.ID, (payload, ctx) -> {
            ServerPlayer player = ctx.player();
            // The work is queued with server.execute, so it runs as a task on the server rather
            // than inside the receive callback. The player is taken from ctx before that hop.
            ctx.server().execute(() -> {
                // Whatever node choose yields for the option index is sent back; a null result
                // makes sendNodeOrClose close the client's dialogue instead.
                DialogueNode next = DialogueInteractionHandler.choose(player, payload.optionIndex());
                sendNodeOrClose(player, next);
            });
        });
        ServerPlayNetworking.registerGlobalReceiver(CloseDialoguePayload.ID, (payload, ctx) -> {
            ServerPlayer player = ctx.player();
            ctx.server().execute(() -> DialogueInteractionHandler.close(player));
        });

        // Each admin receiver passes the sending player and the decoded payload, or just its
        // entity id, to the matching AdminService method.
        ServerPlayNetworking.registerGlobalReceiver(ApplyAdminPayload.ID, (payload, ctx) -> {
            ServerPlayer player = ctx.player();
            ctx.server().execute(() -> AdminService.apply(player, payload));
        });
        ServerPlayNetworking.registerGlobalReceiver(DeleteNpcPayload.ID, (payload, ctx) -> {
            ServerPlayer player = ctx.player();
            ctx.server().execute(() -> AdminService.delete(player, payload.npcEntityId()));
        });
        // SummonNpcPayload carries nothing the handler reads; only the sender is used.
        ServerPlayNetworking.registerGlobalReceiver(SummonNpcPayload.ID, (payload, ctx) -> {
            ServerPlayer player = ctx.player();
            ctx.server().execute(() -> AdminService.summon(player));
        });
        ServerPlayNetworking.registerGlobalReceiver(ApplySkinPayload.ID, (payload, ctx) -> {
            ServerPlayer player = ctx.player();
            ctx.server().execute(() -> AdminService.applySkin(player, payload));
        });
        ServerPlayNetworking.registerGlobalReceiver(SavePathPayload.ID, (payload, ctx) -> {
            ServerPlayer player = ctx.player();
            ctx.server().execute(() -> AdminService.savePath(player, payload));
        });
        ServerPlayNetworking.registerGlobalReceiver(SaveDialoguePayload.ID, (payload, ctx) -> {
            ServerPlayer player = ctx.player();
            ctx.server().execute(() -> AdminService.saveDialogue(player, payload));
        });
        ServerPlayNetworking.registerGlobalReceiver(OutputSubscribePayload.ID, (payload, ctx) -> {
            ServerPlayer player = ctx.player();
            // The client's boolean becomes this player's subscription state in OutputService.
            ctx.server().execute(() -> OutputService.subscribe(player, payload.on()));
        });
        ServerPlayNetworking.registerGlobalReceiver(AssignPathPayload.ID, (payload, ctx) -> {
            ServerPlayer player = ctx.player();
            ctx.server().execute(() -> AdminService.assignPath(player, payload));
        });
        ServerPlayNetworking.registerGlobalReceiver(ImportSkinPayload.ID, (payload, ctx) -> {
            ServerPlayer player = ctx.player();
            ctx.server().execute(() -> CustomSkinService.receive(player, payload));
        });

        // Fires when a player starts tracking an entity. Only QuestNpcEntity instances get their
        // skin sent, at that moment.
        EntityTrackingEvents.START_TRACKING.register((tracked, player) -> {
            if (tracked instanceof QuestNpcEntity npc) {
                CustomSkinService.sendTo(player, npc);
            }
        });
    }

    /**
     * Thin wrapper over ServerPlayNetworking.send; unlike sendPanel it does not check canSend
     * first.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    /** Solo si el jugador tiene el mod en el cliente. */
    public static void sendPanel(ServerPlayer player, Component message) {
        // canSend is false when the client never declared a receiver for this channel, as with a
        // client without the mod, so those players get nothing.
        if (ServerPlayNetworking.canSend(player, PanelMessagePayload.ID)) {
            ServerPlayNetworking.send(player, new PanelMessagePayload(message));
        }
    }

    public static void sendNodeOrClose(ServerPlayer player, DialogueNode node) {
        if (node == null) {
            sendToPlayer(player, new CloseDialoguePayload());
            return;
        }
        // Keeps at most DialogueManager.MAX_OPTIONS options, in order, and cuts each response text
        // to MAX_OPTION_TEXT; extra options are dropped.
        List<String> optionTexts = node.getOptions().stream()
                .limit(DialogueManager.MAX_OPTIONS)
                .map(o -> cut(o.getResponseText(), DialogueManager.MAX_OPTION_TEXT))
                .collect(Collectors.toList());
        // The node text is cut to MAX_TEXT and the NPC name to 64 chars.
        sendToPlayer(player, new OpenDialoguePayload(
                cut(node.getText(), DialogueManager.MAX_TEXT), optionTexts,
                cut(DialogueInteractionHandler.npcName(player), 64)));
    }

    /**
     * Returns text cut to at most max chars, with null mapped to an empty string; for example
     * cut("Greetings", 5) gives "Greet".
     */
    private static String cut(String text, int max) {
        if (text == null) return "";
        return text.length() > max ? text.substring(0, max) : text;
    }
}
