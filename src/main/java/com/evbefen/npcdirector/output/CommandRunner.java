/*
 * Runs a server command as the given player with every permission and captures each message the
 * command sends back, so the outcome can be judged and logged. The anonymous sink collects the
 * output text. A run counts as failed when a message is styled red or the dispatcher throws, and
 * the player is told about each failure. One summary line then goes to OutputService and DebugLog,
 * and the boolean result reports whether no failure was seen.
 */
package com.evbefen.npcdirector.output;

import com.evbefen.npcdirector.NpcDirector;
import com.evbefen.npcdirector.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

/** Ejecuta comandos reales del servidor con el jugador, traza su salida y revisa fallos. */
public final class CommandRunner {

    private static final TextColor RED = TextColor.fromLegacyFormat(ChatFormatting.RED);

    private CommandRunner() {
    }

    /** Devuelve true si ejecuto sin fallo. */
    public static boolean run(ServerPlayer player, String raw, String origin) {
        // Null input becomes empty and one leading slash is stripped, so "/ give x" and "give x"
        // both run as "give x"; a blank command counts as success without being dispatched.
        String command = raw == null ? "" : raw.trim();
        if (command.startsWith("/")) {
            command = command.substring(1).trim();
        }
        if (command.isEmpty()) {
            return true;
        }
        String shown = "/" + command;
        List<String> messages = new ArrayList<>();
        // A one-element array lets the anonymous sink set the failure flag, since captured locals
        // must be effectively final.
        boolean[] failed = {false};
        CommandSource sink = new CommandSource() {
            @Override
            public void sendSystemMessage(Component message) {
                messages.add(message.getString());
                // Failure is detected only by colour: a message counts as an error when its style
                // colour equals the legacy red.
                boolean isError = RED.equals(message.getStyle().getColor());
                if (isError) {
                    failed[0] = true;
                    player.sendSystemMessage(Component.translatableWithFallback(
                        "npcdirector.msg.command_failed", "[NPCDirector] The command failed: %s", message));
                }
            }

            @Override
            public boolean acceptsSuccess() {
                return true;
            }

            @Override
            public boolean acceptsFailure() {
                return true;
            }

            @Override
            public boolean shouldInformAdmins() {
                return false;
            }
        };
        // Output is routed to the capturing sink instead of the player, and all permissions are
        // granted, so the command does not depend on the player's own level.
        CommandSourceStack source = player.createCommandSourceStack()
            .withSource(sink)
            .withPermission(PermissionSet.ALL_PERMISSIONS);
        try {
            player.level().getServer().getCommands().performPrefixedCommand(source, command);
        } catch (Exception exception) {
            failed[0] = true;
            String reason = exception.getMessage() == null ? exception.getClass().getSimpleName() : exception.getMessage();
            messages.add(reason);
            DebugLog.error("comando fallo: " + shown + " - " + reason);
            NpcDirector.LOGGER.error("Dialogue command failed: {}", shown, exception);
            player.sendSystemMessage(Component.translatableWithFallback(
                "npcdirector.msg.command_failed", "[NPCDirector] The command failed: %s", shown));
        }
        StringBuilder line = new StringBuilder("[").append(origin).append("] ")
            .append(failed[0] ? "FALLO " : "OK ").append(shown);
        if (!messages.isEmpty()) {
            line.append(" -> ").append(String.join(" | ", messages));
        }
        OutputService.line(line.toString());
        DebugLog.action("comando " + (failed[0] ? "fallo" : "ok") + " (" + origin + "): " + shown);
        return !failed[0];
    }
}
