/*
 * Stand-in for Fabric's CommandRegistrationCallback, written from NPC Director's calls. Not
 * Fabric's code.
 */
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>();

    /** registryAccess is not modelled by the stand-in and is passed as null. */
    void register(CommandDispatcher<CommandSourceStack> dispatcher, Object registryAccess,
                  Commands.CommandSelection environment);
}
