/*
 * Stand-in for Minecraft's CustomPacketPayload, written from NPC Director's calls. Not Mojang's
 * code.
 */
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}
