/*
 * Sent from client to server to store an NPC's path under a name, and handed by the NetworkingInit
 * receiver to AdminService.savePath. encode writes the entity id as a VarInt, the name limited to
 * 64 chars, then the PathData section, and decode reads them back in that same order.
 */
package com.evbefen.npcdirector.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Guarda el recorrido con un nombre. */
public record SavePathPayload(int npcEntityId, String name, PathData path)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SavePathPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("npcdirector", "save_path"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SavePathPayload> STREAM_CODEC =
            StreamCodec.ofMember(SavePathPayload::encode, SavePathPayload::decode);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void encode(SavePathPayload p, FriendlyByteBuf buf) {
        buf.writeVarInt(p.npcEntityId());
        buf.writeUtf(p.name(), 64);
        // PathData writes at most PathData.MAX_POINTS points, so a longer path is sent cut to its
        // first 32.
        p.path().write(buf);
    }

    public static SavePathPayload decode(FriendlyByteBuf buf) {
        int id = buf.readVarInt();
        String name = buf.readUtf(64);
        return new SavePathPayload(id, name, PathData.read(buf));
    }
}
