/*
 * Holds one stop on a patrol path: a block position, a wait in ticks and two optional quest-state
 * triggers. Each trigger counts only when both its quest id and its state are non-null.
 */
package com.evbefen.npcdirector.waypoint;

import net.minecraft.core.BlockPos;

/** A single waypoint with optional arrival/departure mission triggers (set_global_state). */
public class Waypoint {

    private final BlockPos position;
    /**
     * Ticks to stay after arriving; NpcPatrolGoal raises anything below 1 to 1.
     */
    private final int waitTicks;
    private final String onArriveQuestId;
    private final String onArriveState;
    private final String onDepartQuestId;
    private final String onDepartState;

    public Waypoint(BlockPos position, int waitTicks, String onArriveQuestId, String onArriveState,
                    String onDepartQuestId, String onDepartState) {
        this.position = position;
        this.waitTicks = waitTicks;
        this.onArriveQuestId = onArriveQuestId;
        this.onArriveState = onArriveState;
        this.onDepartQuestId = onDepartQuestId;
        this.onDepartState = onDepartState;
    }

    public BlockPos getPosition() { return this.position; }
    public int getWaitTicks() { return this.waitTicks; }
    public String getOnArriveQuestId() { return this.onArriveQuestId; }
    public String getOnArriveState() { return this.onArriveState; }
    public String getOnDepartQuestId() { return this.onDepartQuestId; }
    public String getOnDepartState() { return this.onDepartState; }
    /**
     * A trigger with only one of its two values set counts as absent and never fires.
     */
    public boolean hasArriveTrigger() { return this.onArriveQuestId != null && this.onArriveState != null; }
    public boolean hasDepartTrigger() { return this.onDepartQuestId != null && this.onDepartState != null; }
}
