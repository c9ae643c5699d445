/*
 * Sends an NPC skin as raw PNG bytes with a short hash string from server to client;
 * NetworkingInit registers this type as clientbound only. encode writes the hash, limited to 32
 * chars, then the byte array with its length prefix, and decode reads the same two fields back.
 */
package com.evbefen.npcdirector.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** La skin PNG de un NPC (servidor → cliente). */
public record SkinSyncPayload(String hash, byte[] png) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SkinSyncPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("npcdirector", "skin_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SkinSyncPayload> STREAM_CODEC =
            StreamCodec.ofMember(SkinSyncPayload::encode, SkinSyncPayload::decode);

    /** Tamaño máximo del PNG recibido, en bytes. */
    public static final int MAX_PNG = 16 * 1024;

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void encode(SkinSyncPayload p, FriendlyByteBuf buf) {
        buf.writeUtf(p.hash(), 32);
        buf.writeByteArray(p.png());
    }

    public static SkinSyncPayload decode(FriendlyByteBuf buf) {
        String hash = buf.readUtf(32);
        // readByteArray throws for an array longer than MAX_PNG (16 * 1024 = 16384 bytes), so the
        // client only takes PNGs up to that size.
        byte[] png = buf.readByteArray(MAX_PNG);
        return new SkinSyncPayload(hash, png);
    }
}
