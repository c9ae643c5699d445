/*
 * Stand-in for Fabric's ServerLifecycleEvents, written from NPC Director's calls. Not Fabric's
 * code.
 */
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    public static final Event<ServerCallback> SERVER_STARTED = new Event<>();
    public static final Event<ServerCallback> SERVER_STOPPING = new Event<>();
    public static final Event<ServerCallback> SERVER_STOPPED = new Event<>();

    private ServerLifecycleEvents() {
    }

    /**
     * All three events share this callback, where Fabric gives each event its own interface.
     */
    public interface ServerCallback {
        void onServer(MinecraftServer server);
    }
}
