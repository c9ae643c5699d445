/*
 * Persists quest progress as saved data attached to the overworld. It holds one map of global
 * states per quest id and a per-player map keyed by UUID. get() always resolves through the
 * overworld's storage, so every dimension shares one instance. Setters mark the data dirty so it
 * gets saved, and providerFor() combines both maps into a lookup that prefers a player's own state
 * over the global one.
 */
package com.evbefen.npcdirector.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.evbefen.npcdirector.dialogue.QuestStateProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Estado de misiones: estado global por mision y estado por jugador, guardado en el overworld. */
public class QuestManager extends SavedData {

    /**
     * Returned for any quest with no stored state, and treated by providerFor as not set.
     */
    private static final String NONE = "none";

    private static final Codec<Map<String, String>> STATES = Codec.unboundedMap(Codec.STRING, Codec.STRING);

    private record PlayerEntry(String id, Map<String, String> states) {

        /**
         * Each player is saved as an entry holding the UUID text and its state map; a missing
         * States field loads as an empty map.
         */
        static final Codec<PlayerEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("Id").forGetter(PlayerEntry::id),
            STATES.optionalFieldOf("States", Map.of()).forGetter(PlayerEntry::states)
        ).apply(i, PlayerEntry::new));
    }

    private static final Codec<QuestManager> CODEC = RecordCodecBuilder.create(i -> i.group(
        STATES.optionalFieldOf("Global", Map.<String, String>of()).forGetter(manager -> manager.globalStates),
        PlayerEntry.CODEC.listOf().optionalFieldOf("Players", List.<PlayerEntry>of()).forGetter(QuestManager::entries)
    ).apply(i, QuestManager::fromData));

    private static final SavedDataType<QuestManager> TYPE = new SavedDataType<>(
        Identifier.fromNamespaceAndPath("npcdirector", "quests"),
        QuestManager::new,
        CODEC,
        DataFixTypes.SAVED_DATA_COMMAND_STORAGE
    );

    private final Map<String, String> globalStates = new HashMap<>();
    private final Map<UUID, Map<String, String>> playerStates = new HashMap<>();

    public static QuestManager get(ServerLevel world) {
        return world.getServer().overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Rebuilds a manager from decoded data. Entries whose Id is not a valid UUID string are
     * skipped silently instead of failing the whole load.
     */
    private static QuestManager fromData(Map<String, String> global, List<PlayerEntry> players) {
        QuestManager manager = new QuestManager();
        manager.globalStates.putAll(global);
        for (PlayerEntry entry : players) {
            try {
                manager.playerStates.put(UUID.fromString(entry.id()), new HashMap<>(entry.states()));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return manager;
    }

    /**
     * Snapshots the per-player maps into serializable entries, copying each inner map.
     */
    private List<PlayerEntry> entries() {
        List<PlayerEntry> list = new ArrayList<>();
        playerStates.forEach((id, states) -> list.add(new PlayerEntry(id.toString(), new HashMap<>(states))));
        return list;
    }

    public String getGlobalState(String questId) {
        return globalStates.getOrDefault(questId, NONE);
    }

    public void setGlobalState(String questId, String state) {
        globalStates.put(questId, state);
        setDirty();
    }

    public String getPlayerState(UUID playerId, String questId) {
        Map<String, String> states = playerStates.get(playerId);
        if (states == null) {
            return NONE;
        }
        return states.getOrDefault(questId, NONE);
    }

    public void setPlayerState(UUID playerId, String questId, String state) {
        // Creates the player's map on first write, so a new player needs no setup call.
        playerStates.computeIfAbsent(playerId, ignored -> new HashMap<>()).put(questId, state);
        setDirty();
    }

    /** Resuelve el estado de una mision: primero el del jugador, luego el global. */
    public QuestStateProvider providerFor(UUID playerId) {
        // A player state of "none" falls through to the global state. For example, with player
        // state none and global active the lookup returns active, but a player state of done
        // returns done.
        return questId -> {
            String playerState = getPlayerState(playerId, questId);
            if (!NONE.equals(playerState)) {
                return playerState;
            }
            return getGlobalState(questId);
        };
    }
}
