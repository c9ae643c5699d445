/*
 * Wires up the client side of the mod: it binds QuestNpcRenderer to the QUEST_NPC entity type and
 * registers one global receiver per server-to-client payload. Each receiver takes its payload off
 * the network and hands the fields to ClientPacketHandler through context.client().execute. That
 * way all dialogue, admin panel, output, panel message and skin handling runs on the client's main
 * thread. The registrations happen once, when the loader calls onInitializeClient.
 */
package com.evbefen.npcdirector.client;

import com.evbefen.npcdirector.entity.ModEntities;
import com.evbefen.npcdirector.network.CloseDialoguePayload;
import com.evbefen.npcdirector.network.OpenAdminPayload;
import com.evbefen.npcdirector.network.OpenDialoguePayload;
import com.evbefen.npcdirector.network.OutputLinesPayload;
import com.evbefen.npcdirector.network.PanelMessagePayload;
import com.evbefen.npcdirector.network.SkinSyncPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

public class NpcDirectorClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // The constructor reference is passed as a factory, so the registry builds the renderer
        // itself when it needs one.
        EntityRendererRegistry.register(ModEntities.QUEST_NPC, QuestNpcRenderer::new);
        // Only the text, option texts and NPC name are unpacked from the dialogue payload; the
        // receivers below follow the same thread hop with their own fields.
        ClientPlayNetworking.registerGlobalReceiver(OpenDialoguePayload.ID, (payload, context) -> context.client()
                .execute(() -> ClientPacketHandler.open(payload.text(), payload.optionTexts(), payload.npcName())));
        ClientPlayNetworking.registerGlobalReceiver(OpenAdminPayload.ID,
                (payload, context) -> context.client().execute(() -> ClientPacketHandler.openAdmin(payload)));
        ClientPlayNetworking.registerGlobalReceiver(CloseDialoguePayload.ID,
                (payload, context) -> context.client().execute(ClientPacketHandler::close));
        ClientPlayNetworking.registerGlobalReceiver(OutputLinesPayload.ID, (payload, context) -> context.client()
                .execute(() -> ClientPacketHandler.output(payload.lines())));
        ClientPlayNetworking.registerGlobalReceiver(PanelMessagePayload.ID, (payload, context) -> context.client()
                .execute(() -> ClientPacketHandler.panelMessage(payload.message())));
        ClientPlayNetworking.registerGlobalReceiver(SkinSyncPayload.ID, (payload, context) -> context.client()
                .execute(() -> ClientPacketHandler.skinSync(payload.hash(), payload.png())));
    }
}
