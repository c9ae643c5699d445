/*
 * Stand-in for Minecraft's GoalSelector: each tick, running goals that cannot go on stop, then
 * every idle goal whose flags are free (or held by a goal of lower priority, which it interrupts)
 * starts if it can, then the running goals tick. Lower number = higher priority. Written from NPC
 * Director's calls, not Mojang's code.
 */
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    private record Entry(int priority, Goal goal) {
    }

    private final List<Entry> goals = new ArrayList<>();
    private final List<Entry> running = new ArrayList<>();
    private final Map<Goal.Flag, Entry> holders = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        int at = 0;
        while (at < goals.size() && goals.get(at).priority() <= priority) at++;
        goals.add(at, new Entry(priority, goal));
    }

    public void tick() {
        for (Entry entry : new ArrayList<>(running)) {
            if (!entry.goal().canContinueToUse()) stop(entry);
        }
        for (Entry entry : goals) {
            // Any lower-priority holder is interrupted here; Minecraft spares goals that are not
            // interruptable.
            if (running.contains(entry) || !flagsFree(entry) || !entry.goal().canUse()) continue;
            for (Goal.Flag flag : entry.goal().getFlags()) {
                Entry holder = holders.get(flag);
                if (holder != null) stop(holder);
                holders.put(flag, entry);
            }
            running.add(entry);
            entry.goal().start();
        }
        for (Entry entry : new ArrayList<>(running)) entry.goal().tick();
    }

    private boolean flagsFree(Entry entry) {
        for (Goal.Flag flag : entry.goal().getFlags()) {
            Entry holder = holders.get(flag);
            if (holder != null && holder.priority() <= entry.priority()) return false;
        }
        return true;
    }

    private void stop(Entry entry) {
        running.remove(entry);
        holders.values().removeIf(holder -> holder == entry);
        entry.goal().stop();
    }
}
