package com.evbefen.npcdirector.waypoint;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/** WaypointPath.nextIndex: the next point, and at the end back to 0 on a loop or staying put without. */
class WaypointPathTest {
    @Test
    void nextIndexAdvancesThenWrapsOnlyOnALoop() {
        // nextIndex needs no position or triggers, so one point with null fields is repeated three
        // times.
        Waypoint point = new Waypoint(null, 0, null, null, null, null);
        WaypointPath line = new WaypointPath("t:line", Collections.nCopies(3, point), false);
        WaypointPath ring = new WaypointPath("t:ring", Collections.nCopies(3, point), true);
        assertEquals(2, line.nextIndex(1));
        assertEquals(2, line.nextIndex(2));
        assertEquals(0, ring.nextIndex(2));
    }
}
