/*
 * Assigns a path id to an NPC together with a radius-mode flag. On the wire this is a VarInt
 * entity id, the path string capped at 128 characters, then one boolean.
 */
package com.evbefen.npcdirector.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Asigna al NPC la ruta cuyo id se indica.
 *
 * @param radius modo de radio al seguir
 */
public record AssignPathPayload(int npcEntityId, String pathId, boolean radius) implements CustomPacketPayload {

    public static final Type<AssignPathPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("npcdirector", "assign_path"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AssignPathPayload> STREAM_CODEC =
            StreamCodec.ofMember(AssignPathPayload::encode, AssignPathPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * The write order must match the positional constructor arguments in decode, since the record
     * is rebuilt straight from the buffer. Swapping two writes would put the bytes into the wrong
     * fields.
     */
    public static void encode(AssignPathPayload p, FriendlyByteBuf buffer) {
        buffer.writeVarInt(p.npcEntityId);
        buffer.writeUtf(p.pathId, 128);
        buffer.writeBoolean(p.radius);
    }

    public static AssignPathPayload decode(FriendlyByteBuf buffer) {
        return new AssignPathPayload(buffer.readVarInt(), buffer.readUtf(128), buffer.readBoolean());
    }
}
