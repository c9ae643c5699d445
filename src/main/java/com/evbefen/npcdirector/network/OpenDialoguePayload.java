/*
 * Carries one dialogue screen from server to client: the node text, the option labels and the
 * speaking NPC's name. A composite codec packs them in that order and rebuilds the record through
 * its constructor. The strings use the plain UTF-8 string codec, so the tighter length limits come
 * from sendNodeOrClose, which cuts them before this record is built.
 */
package com.evbefen.npcdirector.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OpenDialoguePayload(String text, List<String> optionTexts, String npcName) implements CustomPacketPayload {
    public static final Type<OpenDialoguePayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("npcdirector", "open_dialogue"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenDialoguePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, OpenDialoguePayload::text,
                    ByteBufCodecs.collection(ArrayList::new, ByteBufCodecs.STRING_UTF8), OpenDialoguePayload::optionTexts,
                    ByteBufCodecs.STRING_UTF8, OpenDialoguePayload::npcName,
                    OpenDialoguePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
