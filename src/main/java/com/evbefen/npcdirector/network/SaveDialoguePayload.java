/*
 * Sent from client to server to store a whole dialogue under a name for the NPC with the given
 * entity id. The receiver in NetworkingInit hands it to AdminService.saveDialogue. The layout is
 * the id as a VarInt, the name limited to 64 chars, then the DialogueData section, and decode
 * reads them back in that order.
 */
package com.evbefen.npcdirector.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Guarda un diálogo entero con un nombre. */
public record SaveDialoguePayload(int npcEntityId, String name, DialogueData dialogue)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SaveDialoguePayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("npcdirector", "save_dialogue"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SaveDialoguePayload> STREAM_CODEC =
            StreamCodec.ofMember(SaveDialoguePayload::encode, SaveDialoguePayload::decode);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void encode(SaveDialoguePayload p, FriendlyByteBuf buf) {
        // Unlike OpenAdminPayload, the id is written unshifted, so a negative id takes five bytes.
        buf.writeVarInt(p.npcEntityId());
        buf.writeUtf(p.name(), 64);
        p.dialogue().write(buf);
    }

    public static SaveDialoguePayload decode(FriendlyByteBuf buf) {
        int id = buf.readVarInt();
        String name = buf.readUtf(64);
        return new SaveDialoguePayload(id, name, DialogueData.read(buf));
    }
}
