/*
 * Keeps an in-memory list of tagged messages for troubleshooting. Entries are recorded only while
 * the volatile enabled flag is set, but error, warn and denied always write to the mod logger
 * whatever the flag says. Every recorder adds a tag and goes through the synchronized record
 * method, which appends the entry and trims the oldest ones. recent copies the newest entries
 * under the same lock.
 */
package com.evbefen.npcdirector.util;

import com.evbefen.npcdirector.NpcDirector;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * A bounded, toggleable log for troubleshooting: recent actions, denied operations and error
 * summaries. It is disabled by default so normal use records nothing.
 */
public class DebugLog {

    private static final int MAX_ENTRIES = 200;

    private static final Deque<String> ENTRIES = new ArrayDeque<>();
    /**
     * Volatile, so the lock-free isEnabled sees changes made from other threads.
     */
    private static volatile boolean enabled = false;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void action(String message) {
        record("ACTION", message);
    }

    public static void error(String message) {
        record("ERROR", message);
        NpcDirector.LOGGER.error("[NPCDirector] {}", message);
    }

    public static void warn(String message) {
        record("WARN", message);
        NpcDirector.LOGGER.warn("[NPCDirector] {}", message);
    }

    public static void denied(String message) {
        record("DENIED", message);
        NpcDirector.LOGGER.warn("[NPCDirector] {}", message);
    }

    private static synchronized void record(String tag, String message) {
        if (!enabled) {
            return;
        }
        String entry = "[" + tag + "] " + message;
        ENTRIES.addLast(entry);
        // Drops entries from the front, so only the newest MAX_ENTRIES survive: adding a 201st
        // entry removes the oldest one.
        while (ENTRIES.size() > MAX_ENTRIES) {
            ENTRIES.removeFirst();
        }
    }

    /** The most recent entries, oldest first. */
    public static synchronized List<String> recent(int count) {
        List<String> all = new ArrayList<>(ENTRIES);
        // A negative count counts as zero. For example, 50 entries with count 10 start at index
        // 40, and count 100 starts at 0.
        int from = Math.max(0, all.size() - Math.max(0, count));
        return new ArrayList<>(all.subList(from, all.size()));
    }

    public static synchronized void clear() {
        ENTRIES.clear();
    }
}
