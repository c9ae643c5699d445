/*
 * Sends the index of the dialogue option the player picked. The codec is built with
 * StreamCodec.composite from a single VarInt field, so there is no hand-written encode or decode.
 */
package com.evbefen.npcdirector.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * El jugador elige la opción número {@code optionIndex} del nodo de diálogo
 * que tiene abierto.
 */
public record ChooseDialoguePayload(int optionIndex) implements CustomPacketPayload {

    public static final Type<ChooseDialoguePayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("npcdirector", "choose_dialogue"));

    /**
     * A VarInt keeps small indices to one byte. For example, option 3 is sent as the single byte
     * 0x03.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ChooseDialoguePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ChooseDialoguePayload::optionIndex,
                    ChooseDialoguePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
