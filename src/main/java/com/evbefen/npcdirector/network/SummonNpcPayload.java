/*
 * Defines an empty custom packet under the npcdirector summon_npc id. It has no fields, so the
 * codec writes nothing and decoding always builds a fresh instance; only the packet's arrival
 * carries meaning.
 */
package com.evbefen.npcdirector.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SummonNpcPayload() implements CustomPacketPayload {

    public static final Type<SummonNpcPayload> ID = new Type<>(
        Identifier.fromNamespaceAndPath("npcdirector", "summon_npc"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SummonNpcPayload> STREAM_CODEC =
        StreamCodec.ofMember(SummonNpcPayload::encode, SummonNpcPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Writes no bytes because the record has no components.
     */
    public static void encode(SummonNpcPayload payload, FriendlyByteBuf buf) {
    }

    public static SummonNpcPayload decode(FriendlyByteBuf buf) {
        return new SummonNpcPayload();
    }
}
