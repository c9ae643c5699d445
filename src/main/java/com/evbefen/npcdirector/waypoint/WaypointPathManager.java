/*
 * Keeps two static id-to-path tables and answers lookups from both. One is filled by the data-pack
 * reload listener from the "paths" folder. The other is filled from world JSON text under the
 * "mundo" namespace. Each loader clears its table, then parses every entry through parsePath and
 * parseWaypoint. An entry whose JSON fails to parse is logged and skipped, and the rest still
 * load. Lookups check the data-pack table first, so a data-pack path hides a world path with the
 * same id. ids merges both tables for tab completion.
 */
package com.evbefen.npcdirector.waypoint;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evbefen.npcdirector.NpcDirector;
import com.evbefen.npcdirector.util.Ids;
import com.evbefen.npcdirector.util.JsonDataReloadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;

/**
 * Manages waypoint paths. Data-pack paths are loaded from the "paths" data folder and reloaded
 * via {@link #register()}; world paths (namespace "mundo") are held separately.
 */
public class WaypointPathManager {

    /**
     * parsePath silently drops any points beyond this count instead of rejecting the path.
     */
    public static final int MAX_POINTS = 64;

    private static final Map<Identifier, WaypointPath> PATHS = new HashMap<>();
    private static final Map<Identifier, WaypointPath> WORLD = new HashMap<>();

    /** Ids of every known path (data-pack and world), for tab-complete. */
    public static List<String> ids() {
        // distinct keeps an id that appears in both tables from being listed twice.
        return Stream.concat(PATHS.keySet().stream(), WORLD.keySet().stream())
                .map(Identifier::toString).distinct().sorted().collect(Collectors.toList());
    }

    /** Replaces the in-memory world path set from path id to JSON text. */
    public static void setWorld(Map<String, String> json) {
        // Cleared first, so paths missing from the new map disappear, and a path that now fails to
        // parse is dropped rather than kept from before.
        WORLD.clear();
        for (Map.Entry<String, String> e : json.entrySet()) {
            Identifier id = Identifier.fromNamespaceAndPath("mundo", e.getKey());
            try {
                JsonObject root = JsonParser.parseString(e.getValue()).getAsJsonObject();
                WORLD.put(id, parsePath(id, root));
            } catch (Exception ex) {
                NpcDirector.LOGGER.warn("Camino de mundo invalido {}: {}", id, ex.getMessage());
            }
        }
    }

    /** Subscribes the data-pack loader. */
    public static void register() {
        // The listener parses every JSON file in the data folder and hands the map to loadFromJson
        // on each data-pack reload.
        ResourceLoader.get(PackType.SERVER_DATA).registerReloadListener(
                Identifier.fromNamespaceAndPath("npcdirector", "paths"),
                new JsonDataReloadListener("paths", WaypointPathManager::loadFromJson));
    }

    public static WaypointPath get(Identifier id) {
        // The data-pack entry wins; the world table is only consulted when no data-pack path has
        // this id.
        WaypointPath p = PATHS.get(id);
        return p != null ? p : WORLD.get(id);
    }

    /** Lookup by id string, defaulting the namespace to "npcdirector". */
    public static WaypointPath get(String idStr) {
        // Ids.parse returns null for null, empty or malformed text, and that null is passed on
        // instead of a lookup.
        Identifier id = Ids.parse(idStr);
        return id == null ? null : get(id);
    }

    public static void loadFromJson(Map<Identifier, JsonElement> prepared) {
        // Each reload rebuilds the whole data-pack table, so removed files stop resolving.
        PATHS.clear();
        for (Map.Entry<Identifier, JsonElement> entry : prepared.entrySet()) {
            try {
                PATHS.put(entry.getKey(), parsePath(entry.getKey(), entry.getValue().getAsJsonObject()));
            } catch (Exception e) {
                NpcDirector.LOGGER.warn("Camino invalido {}: {}", entry.getKey(), e.getMessage());
            }
        }
        NpcDirector.LOGGER.info("Caminos cargados: {}", PATHS.size());
    }

    private static WaypointPath parsePath(Identifier id, JsonObject root) {
        // A missing "loop" means the path does not loop.
        boolean loop = root.has("loop") && root.get("loop").getAsBoolean();
        List<Waypoint> points = new ArrayList<>();
        // getAsJsonArray returns null when "points" is absent, and the loop then throws. A value
        // that is not an array throws as well. Either way the caller catches it and skips the
        // whole path.
        JsonArray arr = root.getAsJsonArray("points");
        for (JsonElement el : arr) {
            if (points.size() >= MAX_POINTS) {
                break;
            }
            points.add(parseWaypoint(el.getAsJsonObject()));
        }
        // The stored id is the full namespace:path string, the same text that ids lists.
        return new WaypointPath(id.toString(), points, loop);
    }

    /** Parses one waypoint object shared by the data-pack and world path formats. */
    private static Waypoint parseWaypoint(JsonObject w) {
        // x, y and z are required; a missing or non-numeric one throws and the whole path is
        // skipped.
        BlockPos pos = new BlockPos(w.get("x").getAsInt(), w.get("y").getAsInt(), w.get("z").getAsInt());
        // Defaults to 0, which NpcPatrolGoal turns into a one-tick wait.
        int wait = w.has("wait") ? w.get("wait").getAsInt() : 0;

        String arriveQuest = null;
        String arriveState = null;
        if (w.has("onArrive")) {
            JsonObject trigger = w.getAsJsonObject("onArrive");
            // A trigger object must contain both quest and state. If either is missing, the
            // exception rejects the whole path.
            arriveQuest = trigger.get("quest").getAsString();
            arriveState = trigger.get("state").getAsString();
        }
        String departQuest = null;
        String departState = null;
        if (w.has("onDepart")) {
            JsonObject trigger = w.getAsJsonObject("onDepart");
            departQuest = trigger.get("quest").getAsString();
            departState = trigger.get("state").getAsString();
        }
        return new Waypoint(pos, wait, arriveQuest, arriveState, departQuest, departState);
    }
}
