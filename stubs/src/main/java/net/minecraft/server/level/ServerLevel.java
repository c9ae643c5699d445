/*
 * Stand-in for Minecraft's ServerLevel: the one world of the stand-in server, with its saved data
 * and entity tracking. Written from NPC Director's calls, not Mojang's code.
 */
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, Path worldFolder) {
        this.server = server;
        this.dataStorage = new DimensionDataStorage(worldFolder.resolve("data"));
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(); }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) if (entity instanceof ServerPlayer player && !player.isRemoved()) players.add(player);
        return players;
    }

    public Entity getEntity(UUID id) {
        for (Entity entity : entities) if (entity.getUUID().equals(id) && !entity.isRemoved()) return entity;
        return null;
    }

    /** Adds the entity; every player starts tracking it. */
    public boolean addFreshEntity(Entity entity) {
        // Always returns true and never checks for a UUID already in the level, and every player
        // starts tracking at once whatever the distance; Minecraft refuses a duplicate UUID with
        // false and tracks by view distance.
        entities.add(entity);
        for (ServerPlayer player : players()) {
            if (player != entity) EntityTrackingEvents.START_TRACKING.handlers().forEach(h -> h.onStartTracking(entity, player));
        }
        return true;
    }

    /** A joining player starts tracking every entity already there. */
    public void addPlayer(ServerPlayer player) {
        entities.add(player);
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity != player) EntityTrackingEvents.START_TRACKING.handlers().forEach(h -> h.onStartTracking(entity, player));
        }
    }

    public void tick() {
        gameTime++;
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved()) entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }
}
