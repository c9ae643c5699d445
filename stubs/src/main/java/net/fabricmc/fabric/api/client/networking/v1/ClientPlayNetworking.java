/*
 * Stand-in for Fabric's ClientPlayNetworking: the client's receivers, and sending to the stand-in
 * server as the launcher's player. Written from NPC Director's calls, not Fabric's code.
 */
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ClientPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client) {
    }

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                             PlayPayloadHandler<T> handler) {
        // This replaces any earlier receiver and returns nothing, where Fabric keeps the first one
        // and returns false.
        RECEIVERS.put(type, handler);
    }

    public static boolean hasReceiver(CustomPacketPayload.Type<?> type) { return RECEIVERS.containsKey(type); }

    public static void send(CustomPacketPayload payload) {
        if (!(Minecraft.getInstance().player instanceof ServerPlayer player)) {
            throw new IllegalStateException("Not connected to a server");
        }
        // The payload is not sent over a connection: it is encoded, decoded and handed straight to
        // the server's receiver.
        ServerPlayNetworking.deliver(player, PayloadTypeRegistry.serverboundPlay().transfer(payload));
    }

    /** From the server: runs the receiver on the client's task queue. */
    @SuppressWarnings("unchecked")
    public static void deliver(CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type());
        Minecraft client = Minecraft.getInstance();
        if (handler != null) client.execute(() -> handler.receive(payload, new Context(client)));
    }
}
