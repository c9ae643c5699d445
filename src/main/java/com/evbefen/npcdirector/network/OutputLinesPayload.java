/*
 * Sends a batch of new Output Log lines from server to client as a count followed by the strings.
 * encode and decode both clamp the count to OutputService.MAX_BATCH and limit each line to
 * OutputService.MAX_LINE chars, so both sides apply the same bounds.
 */
package com.evbefen.npcdirector.network;

import com.evbefen.npcdirector.output.OutputService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Tramos nuevos del Output Log. */
public record OutputLinesPayload(List<String> lines) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<OutputLinesPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("npcdirector", "output_lines"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OutputLinesPayload> STREAM_CODEC =
            StreamCodec.ofMember(OutputLinesPayload::encode, OutputLinesPayload::decode);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void encode(OutputLinesPayload p, FriendlyByteBuf buf) {
        // A list longer than MAX_BATCH is sent as its first MAX_BATCH lines, and the rest are left
        // out of this packet. A line longer than MAX_LINE makes writeUtf throw.
        int n = Math.min(p.lines().size(), OutputService.MAX_BATCH);
        buf.writeVarInt(n);
        for (int i = 0; i < n; i++) buf.writeUtf(p.lines().get(i), OutputService.MAX_LINE);
    }

    public static OutputLinesPayload decode(FriendlyByteBuf buf) {
        // Clamping again on read keeps a large incoming count from sizing the list or the loop.
        int n = Math.min(buf.readVarInt(), OutputService.MAX_BATCH);
        List<String> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) list.add(buf.readUtf(OutputService.MAX_LINE));
        return new OutputLinesPayload(list);
    }
}
