/*
 * Stand-in for Fabric's ServerPlayNetworking: payloads between the stand-in server and the one
 * client go through their codecs and are handed to the other side's receiver on its task queue.
 * Written from NPC Director's calls, not Fabric's code.
 */
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(ServerPlayer player) {
        public MinecraftServer server() { return player.level().getServer(); }
    }

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                             PlayPayloadHandler<T> handler) {
        // Replaces an earlier handler for the type; Fabric keeps the first and returns false.
        RECEIVERS.put(type, handler);
    }

    /** True when the player's client has a receiver for the id (only the launcher's client exists). */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player.hasClient && ClientPlayNetworking.hasReceiver(type);
    }

    /** To the player's client; a player with no client gets nothing. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload decoded = PayloadTypeRegistry.clientboundPlay().transfer(payload);
        if (player.hasClient) ClientPlayNetworking.deliver(decoded);
    }

    /** From the client: runs the receiver on the server's task queue. */
    @SuppressWarnings("unchecked")
    public static void deliver(ServerPlayer player, CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type());
        if (handler != null) player.level().getServer().execute(() -> handler.receive(payload, new Context(player)));
    }
}
