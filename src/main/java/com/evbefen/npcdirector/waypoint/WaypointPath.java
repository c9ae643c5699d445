/*
 * Holds a path's id, its waypoint list as passed in and its loop flag, and works out which point
 * comes after the current one.
 */
package com.evbefen.npcdirector.waypoint;

import java.util.List;

/** An ordered list of waypoints, optionally looping back to the first point. */
public class WaypointPath {

    private final String id;
    private final List<Waypoint> points;
    private final boolean loop;

    public WaypointPath(String id, List<Waypoint> points, boolean loop) {
        this.id = id;
        this.points = points;
        this.loop = loop;
    }

    public String getId() { return this.id; }
    public List<Waypoint> getPoints() { return this.points; }
    public boolean isLoop() { return this.loop; }

    /**
     * Past the end, a looping path wraps to 0 and any other path stays put. With 3 points, index 2
     * goes to 0 when looping and stays 2 otherwise.
     */
    public int nextIndex(int currentIndex) {
        int next = currentIndex + 1;
        if (next >= this.points.size()) {
            return this.loop ? 0 : currentIndex;
        }
        return next;
    }
}
