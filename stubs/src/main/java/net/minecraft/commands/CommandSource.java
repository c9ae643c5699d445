/*
 * Stand-in for Minecraft's CommandSource (where command output goes), written from NPC Director's
 * calls. Not Mojang's code.
 */
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);

    boolean acceptsSuccess();

    boolean acceptsFailure();

    boolean shouldInformAdmins();
}
