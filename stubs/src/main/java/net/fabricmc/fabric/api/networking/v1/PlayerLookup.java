/*
 * Stand-in for Fabric's PlayerLookup: in the one flat world every player tracks every entity.
 * Written from NPC Director's calls, not Fabric's code.
 */
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PlayerLookup {
    private PlayerLookup() {
    }

    public static Collection<ServerPlayer> tracking(Entity entity) {
        return ((ServerLevel) entity.level()).players();
    }
}
