/*
 * Asks for the NPC with the given entity id to take a skin chosen by name. On the wire this is a
 * VarInt id followed by the name string.
 */
package com.evbefen.npcdirector.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Asigna al NPC una skin por su nombre. */
public record ApplySkinPayload(int npcEntityId, String skinName) implements CustomPacketPayload {

    public static final Type<ApplySkinPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("npcdirector", "apply_skin"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ApplySkinPayload> STREAM_CODEC =
            StreamCodec.ofMember(ApplySkinPayload::encode, ApplySkinPayload::decode);

    /**
     * Length cap shared by encode and decode. writeUtf and readUtf refuse a skin name longer than
     * 32 characters.
     */
    public static final int NAME_MAX = 32;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void encode(ApplySkinPayload p, FriendlyByteBuf buffer) {
        buffer.writeVarInt(p.npcEntityId);
        buffer.writeUtf(p.skinName, NAME_MAX);
    }

    /**
     * Arguments are read in the same order encode wrote them: id first, then name.
     */
    public static ApplySkinPayload decode(FriendlyByteBuf buffer) {
        return new ApplySkinPayload(buffer.readVarInt(), buffer.readUtf(NAME_MAX));
    }
}
