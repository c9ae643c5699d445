/*
 * Carries one boolean from client to server saying whether the player wants the Output Log panel
 * on. The receiver in NetworkingInit passes it to OutputService.subscribe. The wire form is just
 * that boolean, written by encode and read back by decode.
 */
package com.evbefen.npcdirector.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** El jugador activa o desactiva el panel de Output Log (cliente → servidor). */
public record OutputSubscribePayload(boolean on) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<OutputSubscribePayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("npcdirector", "output_subscribe"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OutputSubscribePayload> STREAM_CODEC =
            StreamCodec.ofMember(OutputSubscribePayload::encode, OutputSubscribePayload::decode);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void encode(OutputSubscribePayload p, FriendlyByteBuf buf) {
        // The flag takes a single byte on the wire.
        buf.writeBoolean(p.on());
    }

    public static OutputSubscribePayload decode(FriendlyByteBuf buf) {
        return new OutputSubscribePayload(buf.readBoolean());
    }
}
