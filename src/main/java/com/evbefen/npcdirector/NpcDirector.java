package com.evbefen.npcdirector;

import com.evbefen.npcdirector.command.DevCommands;
import com.evbefen.npcdirector.dialogue.DialogueInteractionHandler;
import com.evbefen.npcdirector.dialogue.DialogueManager;
import com.evbefen.npcdirector.entity.ModEntities;
import com.evbefen.npcdirector.network.NetworkingInit;
import com.evbefen.npcdirector.output.OutputService;
import com.evbefen.npcdirector.skin.CustomSkinService;
import com.evbefen.npcdirector.waypoint.WaypointPathManager;
import com.evbefen.npcdirector.world.WorldContent;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server entry point for the mod (its ID is "npcdirector"). Registers the
 * entities, networking, the dialogue and waypoint managers, the commands and
 * the server lifecycle hooks. Also hosts the shared logger.
 */
public class NpcDirector implements ModInitializer {

    public static final String MOD_ID = "npcdirector";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** Ticks since startup — throttles the dialogue tick to 1/5 ticks. */
    private static int tickCounter = 0;

    @Override
    public void onInitialize() {
        // --- Content and networking registration ---
        ModEntities.register();
        // Common payload types are registered before the managers and before the server receivers
        // that use them.
        NetworkingInit.registerCommon();
        DialogueManager.register();
        WaypointPathManager.register();
        NetworkingInit.registerServer();
        // Command registration.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                DevCommands.register(dispatcher));

        // Every tick: flush queued output; every 5 ticks: dialogue tick.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Output is flushed every tick, before the throttled dialogue tick, so lines queued by
            // last tick's dialogue go out in the next flush.
            OutputService.flush(server);
            // The counter is pre-incremented, so the first dialogue tick runs on the fifth server
            // tick; an int at 20 ticks per second takes over three years to overflow.
            if (++tickCounter % 5 == 0) DialogueInteractionHandler.tick(server);
        });

        // Server up: publish this world's content.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> WorldContent.get(server).publish());

        // Server stopped: unpublish the world's content and drop cached skins and output.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            // Runs after SERVER_STOPPING, so dialogues are already closed when content is
            // unpublished and caches are dropped.
            WorldContent.unpublish();
            CustomSkinService.clearAll();
            OutputService.clearAll();
        });

        // Close open dialogues as soon as shutdown begins.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> DialogueInteractionHandler.clearAll());

        // Player leaving: close their dialogue and forget their output and skins.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // The dialogue is closed first, while the player's output and skin entries still
            // exist.
            DialogueInteractionHandler.close(handler.player);
            OutputService.remove(handler.player.getUUID());
            CustomSkinService.forget(handler.player.getUUID());
        });

        LOGGER.info("NPC Director initialized");
    }
}
