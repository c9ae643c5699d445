/*
 * Feeds WaypointPathManager.loadFromJson maps of id to parsed JSON, then reads paths back through
 * ids() and get(). One test loads a good file alongside files each missing one required field, and
 * checks that only the good file loads, with defaults for the fields it omits. The other test
 * checks that a point list longer than MAX_POINTS is cut from the end while keeping loop and point
 * order.
 */
package com.evbefen.npcdirector.waypoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class WaypointPathManagerTest {

    /**
     * Every id here is in the demo namespace, so lookups use "demo:" plus the path.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("demo", path);
    }

    @Test
    void aMissingRequiredFieldDropsOnlyThatFile() {
        Map<Identifier, JsonElement> files = new LinkedHashMap<>();
        files.put(id("good"), JsonParser.parseString("{\"points\":[{\"x\":1,\"y\":64,\"z\":2},"
                + "{\"x\":5,\"y\":64,\"z\":2,\"wait\":40,\"onArrive\":{\"quest\":\"q\",\"state\":\"here\"}}]}"));
        // Each bad file lacks one required field: the points array, a point's z, onArrive's state,
        // or onDepart's quest.
        files.put(id("no_points"), JsonParser.parseString("{\"loop\":true}"));
        files.put(id("point_without_z"), JsonParser.parseString("{\"points\":[{\"x\":1,\"y\":64}]}"));
        files.put(id("arrive_without_state"), JsonParser.parseString("{\"points\":[{\"x\":1,\"y\":64,\"z\":2,\"onArrive\":{\"quest\":\"q\"}}]}"));
        files.put(id("depart_without_quest"), JsonParser.parseString("{\"points\":[{\"x\":1,\"y\":64,\"z\":2,\"onDepart\":{\"state\":\"s\"}}]}"));
        WaypointPathManager.loadFromJson(files);

        // Only demo:good is listed, so each bad file was dropped whole rather than loaded with its
        // bad part skipped, and the good file was not lost with them.
        assertEquals(List.of("demo:good"), WaypointPathManager.ids());
        WaypointPath good = WaypointPathManager.get("demo:good");
        assertFalse(good.isLoop());
        Waypoint first = good.getPoints().get(0);
        Waypoint second = good.getPoints().get(1);
        assertEquals(new BlockPos(1, 64, 2), first.getPosition());
        // The first point has no wait and no onArrive, giving 0 and no trigger; the file also has
        // no loop, which gave false above.
        assertEquals(0, first.getWaitTicks());
        assertFalse(first.hasArriveTrigger());
        assertEquals(40, second.getWaitTicks());
        assertTrue(second.hasArriveTrigger());
        assertEquals("here", second.getOnArriveState());
    }

    @Test
    void pointsPastTheCapAreDropped() {
        JsonArray points = new JsonArray();
        // Point i has x = i, so after the cut, index 63 holding x 63 shows the kept points are the
        // first ones, in file order.
        for (int i = 0; i < 70; i++) {
            JsonObject point = new JsonObject();
            point.addProperty("x", i);
            point.addProperty("y", 64);
            point.addProperty("z", 0);
            points.add(point);
        }
        JsonObject root = new JsonObject();
        root.addProperty("loop", true);
        root.add("points", points);
        WaypointPathManager.loadFromJson(Map.of(id("long"), root));

        WaypointPath path = WaypointPathManager.get("demo:long");
        assertTrue(path.isLoop());
        assertEquals(WaypointPathManager.MAX_POINTS, path.getPoints().size());
        assertEquals(new BlockPos(63, 64, 0), path.getPoints().get(63).getPosition());
    }
}
