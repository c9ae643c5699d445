/*
 * Carries a single admin console command for the NPC with the given entity id. It holds the name,
 * relevance, targetable flag, path id and dialogue id, followed by the nested AdminFields block.
 * STREAM_CODEC ties encode and decode together, and AdminFields.write and AdminFields.read handle
 * the tail of the buffer, so both sides must keep the same field order.
 */
package com.evbefen.npcdirector.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Datos generales (nombre, relevancia, ruta y diálogo) mas todos los campos
 * admin en un solo comando.
 */
public record ApplyAdminPayload(
        int npcEntityId,
        String name,
        int relevance,
        boolean targetable,
        String pathId,
        String dialogueId,
        AdminFields fields) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ApplyAdminPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("npcdirector", "apply_admin"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ApplyAdminPayload> STREAM_CODEC =
            StreamCodec.ofMember(ApplyAdminPayload::encode, ApplyAdminPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * The name is capped at 64 characters and the path and dialogue ids at 128. decode passes the
     * same caps to readUtf, which rejects longer strings, so change both sides together.
     */
    public static void encode(ApplyAdminPayload p, FriendlyByteBuf buffer) {
        buffer.writeVarInt(p.npcEntityId);
        buffer.writeUtf(p.name, 64);
        buffer.writeVarInt(p.relevance);
        buffer.writeBoolean(p.targetable);
        buffer.writeUtf(p.pathId, 128);
        buffer.writeUtf(p.dialogueId, 128);
        p.fields.write(buffer);
    }

    public static ApplyAdminPayload decode(FriendlyByteBuf buffer) {
        return new ApplyAdminPayload(
                buffer.readVarInt(),
                buffer.readUtf(64),
                buffer.readVarInt(),
                buffer.readBoolean(),
                buffer.readUtf(128),
                buffer.readUtf(128),
                AdminFields.read(buffer));
    }
}
