/*
 * Stand-in for Fabric's Event: a list of registered handlers, called in order by the host. Written
 * from NPC Director's calls, not Fabric's code.
 */
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public final class Event<T> {
    private final List<T> handlers = new ArrayList<>();

    public void register(T handler) { handlers.add(handler); }

    public List<T> handlers() { return handlers; }
}
