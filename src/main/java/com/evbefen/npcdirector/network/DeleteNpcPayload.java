/*
 * Asks for the NPC with the given entity id to be deleted. The wire form is a single VarInt,
 * written by encode and read back by decode through STREAM_CODEC.
 */
package com.evbefen.npcdirector.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Borra el NPC con el id de entidad indicado. */
public record DeleteNpcPayload(int npcEntityId) implements CustomPacketPayload {

    public static final Type<DeleteNpcPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("npcdirector", "delete_npc"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DeleteNpcPayload> STREAM_CODEC =
            StreamCodec.ofMember(DeleteNpcPayload::encode, DeleteNpcPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * A VarInt takes 1 to 5 bytes. For example, an id of 300 is written as the two bytes 0xAC
     * 0x02.
     */
    public static void encode(DeleteNpcPayload p, FriendlyByteBuf buffer) {
        buffer.writeVarInt(p.npcEntityId);
    }

    public static DeleteNpcPayload decode(FriendlyByteBuf buffer) {
        return new DeleteNpcPayload(buffer.readVarInt());
    }
}
