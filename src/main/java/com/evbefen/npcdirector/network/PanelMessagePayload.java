package com.evbefen.npcdirector.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Un mensaje para aparecer en el panel del NPC en vez de en el chat.
 * El servidor lo envía solo a quien tiene el mod instalado.
 */
public record PanelMessagePayload(Component message) implements CustomPacketPayload {

    /**
     * The namespace and path form the channel key that canSend checks for on the client.
     */
    public static final CustomPacketPayload.Type<PanelMessagePayload> ID =
            new CustomPacketPayload.Type<>(
                    Identifier.fromNamespaceAndPath("npcdirector", "panel_message"));

    /**
     * Uses the registry-aware Component codec, which is why the buffer type must be
     * RegistryFriendlyByteBuf.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PanelMessagePayload> STREAM_CODEC =
            ComponentSerialization.STREAM_CODEC.map(PanelMessagePayload::new,
                    PanelMessagePayload::message);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
