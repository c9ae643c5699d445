/*
 * Signals that the player closed the dialogue and carries no data.
 */
package com.evbefen.npcdirector.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** El jugador cierra el diálogo. */
public record CloseDialoguePayload() implements CustomPacketPayload {

    public static final Type<CloseDialoguePayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("npcdirector", "close_dialogue"));

    /**
     * StreamCodec.unit writes no bytes and returns this one instance on every decode. That works
     * because a record without fields has nothing to carry.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CloseDialoguePayload> STREAM_CODEC =
            StreamCodec.unit(new CloseDialoguePayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
