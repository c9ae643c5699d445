/*
 * Carries one chunk of a skin image upload for an NPC. Each packet holds the upload id shared by
 * all of its chunks, this chunk's index, the total chunk count, the full image size in bytes, and
 * the chunk's own bytes. encode writes five VarInts and then a length-prefixed byte array, and
 * decode reads them back in that order.
 */
package com.evbefen.npcdirector.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Un trozo de una imagen de skin importada. La imagen viaja partida en trozos;
 * los trozos de una misma subida comparten {@code uploadId}.
 */
public record ImportSkinPayload(
        int npcEntityId,
        int uploadId,
        int index,
        int total,
        int totalBytes,
        byte[] data) implements CustomPacketPayload {

    public static final Type<ImportSkinPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("npcdirector", "import_skin"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ImportSkinPayload> STREAM_CODEC =
            StreamCodec.ofMember(ImportSkinPayload::encode, ImportSkinPayload::decode);

    /** Tamaño máximo de un trozo en el cable. */
    public static final int MAX_CHUNK = 4096;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void encode(ImportSkinPayload p, FriendlyByteBuf buffer) {
        buffer.writeVarInt(p.npcEntityId);
        buffer.writeVarInt(p.uploadId);
        buffer.writeVarInt(p.index);
        buffer.writeVarInt(p.total);
        buffer.writeVarInt(p.totalBytes);
        // writeByteArray puts a VarInt length before the bytes. decode uses that prefix to check
        // the chunk size.
        buffer.writeByteArray(p.data);
    }

    public static ImportSkinPayload decode(FriendlyByteBuf buffer) {
        int npcEntityId = buffer.readVarInt();
        int uploadId = buffer.readVarInt();
        int index = buffer.readVarInt();
        int total = buffer.readVarInt();
        int totalBytes = buffer.readVarInt();
        // readByteArray rejects a length above MAX_CHUNK, so an image must be split into pieces of
        // at most 4096 bytes. For example, a 10000-byte image needs 3 chunks of 4096, 4096 and
        // 1808 bytes.
        byte[] data = buffer.readByteArray(MAX_CHUNK);
        return new ImportSkinPayload(npcEntityId, uploadId, index, total, totalBytes, data);
    }
}
