/*
 * Plain stand-in for Minecraft's integrated server (not Mojang's code): one flat world in the run
 * folder, its players, commands, data packs, saved data and entities, a task queue and the Fabric
 * lifecycle and tick events. Written from NPC Director's calls.
 */
package net.minecraft.server;

import com.google.common.collect.ImmutableMultimap;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.LocalProfiles;
import com.mojang.authlib.properties.PropertyMap;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class MinecraftServer {
    private final Path worldFolder;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final LocalProfiles profiles;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public MinecraftServer(Path runFolder) {
        this.worldFolder = runFolder.resolve("world");
        this.overworld = new ServerLevel(this, worldFolder);
        this.profiles = new LocalProfiles(runFolder.resolve("profiles.json"));
    }

    /** Commands, data packs and the saved entities, then SERVER_STARTED. */
    public void start() {
        CommandRegistrationCallback.EVENT.handlers().forEach(h -> h.register(commands.getDispatcher(), null,
                Commands.CommandSelection.INTEGRATED));
        List<Path> packs = new ArrayList<>();
        try (Stream<Path> folders = Files.list(worldFolder.resolve("datapacks"))) {
            // Any subfolder counts as a pack and they load in name order, with or without a
            // pack.mcmeta; Minecraft reads only packs that have pack.mcmeta and orders them by the
            // world's list of enabled packs.
            folders.filter(Files::isDirectory).sorted().forEach(pack -> packs.add(pack.resolve("data")));
        } catch (IOException noPacks) {
            // the world has no data packs
        }
        PackResourceManager data = new PackResourceManager("data", packs);
        for (PreparableReloadListener listener : ResourceLoader.get(PackType.SERVER_DATA).listeners()) listener.reload(data);
        loadEntities();
        ServerLifecycleEvents.SERVER_STARTED.handlers().forEach(h -> h.onServer(this));
    }

    public ServerLevel overworld() { return overworld; }

    public PlayerList getPlayerList() { return playerList; }

    public Commands getCommands() { return commands; }

    public Services services() { return new Services(profiles, profiles); }

    /** Queues the task for the server's thread (any thread may call this). */
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued tasks; true if there were any. */
    public boolean runTasks() {
        boolean ran = false;
        for (Runnable task; (task = tasks.poll()) != null; ran = true) task.run();
        return ran;
    }

    public void tick() {
        runTasks();
        overworld.tick();
        ServerTickEvents.END_SERVER_TICK.handlers().forEach(h -> h.onEndTick(this));
    }

    /** A player joins at the world spawn; a profile from profiles.json gives its UUID. */
    public ServerPlayer join(String name, int permissionLevel, boolean creative, boolean hasClient) {
        GameProfile listed = profiles.byName(name);
        GameProfile profile = listed != null ? listed : new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name,
                new PropertyMap(ImmutableMultimap.of()));
        ServerPlayer player = new ServerPlayer(overworld, profile, permissionLevel, creative, hasClient);
        player.snapTo(0.5, 64, 0.5, 0, 0);
        playerList.add(player);
        overworld.addPlayer(player);
        return player;
    }

    public void leave(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.handlers().forEach(h -> h.onPlayDisconnect(player.connection, this));
        playerList.remove(player);
        player.discard();
    }

    /** SERVER_STOPPING, the world saved, SERVER_STOPPED. */
    public void stop() throws IOException {
        ServerLifecycleEvents.SERVER_STOPPING.handlers().forEach(h -> h.onServer(this));
        overworld.getDataStorage().save();
        saveEntities();
        ServerLifecycleEvents.SERVER_STOPPED.handlers().forEach(h -> h.onServer(this));
    }

    private Path entitiesFile() { return worldFolder.resolve("entities.json"); }

    private void saveEntities() throws IOException {
        JsonArray saved = new JsonArray();
        for (Entity entity : overworld.getAllEntities()) {
            if (entity instanceof ServerPlayer || entity.isRemoved()) continue;
            JsonObject json = new JsonObject();
            entity.save(new ValueOutput(json));
            saved.add(json);
        }
        Files.createDirectories(worldFolder);
        // All entities other than players go into one pretty-printed JSON array in
        // world/entities.json, which loadEntities reads back at start; Minecraft keeps entities in
        // per-chunk region files instead.
        Files.writeString(entitiesFile(), new GsonBuilder().setPrettyPrinting().create().toJson(saved));
    }

    private void loadEntities() {
        if (!Files.isRegularFile(entitiesFile())) return;
        try {
            for (JsonElement element : JsonParser.parseString(Files.readString(entitiesFile())).getAsJsonArray()) {
                ValueInput input = new ValueInput(element.getAsJsonObject());
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.tryParse(input.getStringOr("id", "")));
                Entity entity = type == null ? null : type.create(overworld, EntitySpawnReason.LOAD);
                if (entity == null) continue;
                entity.load(input);
                overworld.addFreshEntity(entity);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + entitiesFile(), e);
        }
    }
}
