/*
 * Stand-in for Minecraft's RegistryFriendlyByteBuf (the play-phase buffer). Written from NPC
 * Director's calls, not Mojang's code.
 */
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/**
 * Lacks registryAccess().
 */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
