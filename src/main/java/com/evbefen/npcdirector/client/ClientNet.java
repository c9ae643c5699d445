package com.evbefen.npcdirector.client;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Thin wrapper for sending C2S packets from client code.
 */
public class ClientNet {

    /**
     * Must be called on the client while connected to a server.
     */
    public static void send(CustomPacketPayload payload) {
        ClientPlayNetworking.send(payload);
    }
}
