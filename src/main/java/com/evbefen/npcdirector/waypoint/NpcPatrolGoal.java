/*
 * Walks a quest NPC through the waypoints of its assigned path. The patrol index and idle counter
 * are stored on the entity and carry the state from tick to tick. Each tick either counts down the
 * wait at the current point or walks toward it. Getting within 1.5 blocks stops navigation, fires
 * the arrive trigger and starts the wait. When the wait ends, the depart trigger fires and the
 * index moves on through WaypointPath.nextIndex. Triggers set a global quest state, and only on a
 * server level.
 */
package com.evbefen.npcdirector.waypoint;

import com.evbefen.npcdirector.entity.QuestNpcEntity;
import com.evbefen.npcdirector.output.OutputService;
import com.evbefen.npcdirector.quest.QuestManager;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

/**
 * Drives an NPC along its assigned waypoint path and fires the onArrive/onDepart mission
 * triggers. Only runs when the profile is enabled, the NPC is not sitting and an assigned path
 * with points exists.
 */
public class NpcPatrolGoal extends Goal {

    private final QuestNpcEntity npc;

    public NpcPatrolGoal(QuestNpcEntity npc) {
        this.npc = npc;
        // Claims only MOVE, so other goals that also claim movement cannot run at the same time as
        // this one.
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    /**
     * The NPC's currently assigned path, or null when none is assigned.
     */
    private WaypointPath resolvePath() {
        String pathId = npc.getProfile().getAssignedPathId();
        if (pathId != null && !pathId.isEmpty()) {
            return WaypointPathManager.get(pathId);
        }
        return null;
    }

    @Override
    public boolean canUse() {
        WaypointPath patrolPath = this.resolvePath();
        return this.npc.getProfile().isEnabled()
                && !this.npc.getProfile().isSitting()
                && !this.npc.getProfile().isStationary()
                && patrolPath != null
                && !patrolPath.getPoints().isEmpty();
    }

    @Override
    public boolean canContinueToUse() {
        // Re-evaluated every tick, so unassigning the path, sitting, standing still or disabling the profile stops
        // the patrol at once.
        return this.canUse();
    }

    @Override
    public void stop() {
        this.npc.getNavigation().stop();
    }

    @Override
    public void tick() {
        WaypointPath patrolPath = this.resolvePath();
        if (patrolPath == null || patrolPath.getPoints().isEmpty()) {
            return;
        }
        // Clamps an out-of-range index: index 5 on a path cut down to 3 points targets point 2.
        int index = Math.min(this.npc.getPatrolIndex(), patrolPath.getPoints().size() - 1);
        Waypoint target = patrolPath.getPoints().get(index);

        int idle = this.npc.getPatrolIdleTicks();
        // A positive value is a wait in progress, and -1 means walking. Setting -1 after departure
        // makes the next tick walk toward the new target instead of counting again. On the last
        // point of a non-looping path, nextIndex keeps the same index, so arrive and depart fire
        // again on each cycle.
        if (idle > 0) {
            idle -= 1;
            this.npc.setPatrolIdleTicks(idle);
            if (idle == 0) {
                this.applyTrigger(target.hasDepartTrigger(), target.getOnDepartQuestId(), target.getOnDepartState());
                this.npc.setPatrolIndex(patrolPath.nextIndex(index));
                this.npc.setPatrolIdleTicks(-1);
            }
            return;
        }

        BlockPos pos = target.getPosition();
        double distSq = this.npc.position().distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        // 2.25 is 1.5 squared, so arrival means being within 1.5 blocks of the block centre at
        // x+0.5, z+0.5.
        if (distSq > 2.25) {
            // Paths again only once the previous move has finished, instead of re-pathing every
            // tick.
            if (this.npc.getNavigation().isDone()) {
                this.npc.getNavigation().moveTo(
                        pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.6 * this.npc.getProfile().getPatrolSpeed());
            }
        } else {
            this.npc.getNavigation().stop();
            this.applyTrigger(target.hasArriveTrigger(), target.getOnArriveQuestId(), target.getOnArriveState());
            // Forced to at least 1 so that a wait of 0 still goes through the countdown: idle
            // becomes 1, and the next tick drops it to 0 and fires depart.
            this.npc.setPatrolIdleTicks(Math.max(target.getWaitTicks(), 1));
        }
    }

    private void applyTrigger(boolean hasTrigger, String questId, String stateId) {
        if (!hasTrigger) {
            return;
        }
        Level level = this.npc.level();
        // On a client level the trigger is skipped, so quest state only changes on the server.
        if (level instanceof ServerLevel serverLevel) {
            QuestManager.get(serverLevel).setGlobalState(questId, stateId);
            OutputService.line("[NPC " + this.npc.getId() + "] mision " + questId + " = " + stateId);
        }
    }
}
