/*
 * Keeps a rolling text console for the panel. line() cleans each message and stores it in a
 * history of the last 100 entries, and queues it for delivery only while someone is subscribed.
 * subscribe() admits operators when dev mode is on and replays the newest 40 history lines. Each
 * flush() call sends up to 40 queued lines to every subscriber, and drops subscribers who left,
 * lost operator status or are outside dev mode.
 */
package com.evbefen.npcdirector.output;

import com.evbefen.npcdirector.admin.AdminService;
import com.evbefen.npcdirector.config.ModConfig;
import com.evbefen.npcdirector.network.NetworkingInit;
import com.evbefen.npcdirector.network.OutputLinesPayload;
import com.evbefen.npcdirector.util.DebugLog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Consola TXT del panel: historial, suscriptores operadores y difusion por ticks. */
public final class OutputService {

    public static final int MAX_HISTORY = 100;
    public static final int MAX_LINE = 240;
    public static final int MAX_BATCH = 40;

    private static final Deque<String> HISTORY = new ArrayDeque<>();
    private static final List<String> PENDING = new ArrayList<>();
    private static final Set<UUID> SUBSCRIBERS = new HashSet<>();

    private OutputService() {
    }

    /** Limpia y acota la linea para que la red y la memoria se queden acotadas. */
    public static String clean(String raw) {
        if (raw == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Characters below space, DEL and the section sign become spaces, and copying stops at 240
        // characters before the final trim, so a 300-character input yields at most 240.
        for (int i = 0; i < raw.length() && builder.length() < MAX_LINE; i++) {
            char c = raw.charAt(i);
            builder.append(c >= ' ' && c != 127 && c != '§' ? c : ' ');
        }
        return builder.toString().trim();
    }

    public static void line(String raw) {
        String text = clean(raw);
        if (text.isEmpty()) {
            return;
        }
        HISTORY.addLast(text);
        while (HISTORY.size() > MAX_HISTORY) {
            HISTORY.removeFirst();
        }
        if (!SUBSCRIBERS.isEmpty()) {
            PENDING.add(text);
            // The pending queue is also capped at 100; when flushing falls behind, the oldest
            // queued line is dropped first.
            if (PENDING.size() > MAX_HISTORY) {
                PENDING.remove(0);
            }
        }
    }

    public static void subscribe(ServerPlayer player, boolean on) {
        if (!on) {
            SUBSCRIBERS.remove(player.getUUID());
            return;
        }
        if (!AdminService.isOperator(player)) {
            DebugLog.denied("panel de salida denegado por permisos: " + player.getName().getString());
            return;
        }
        // Operators outside dev mode are removed and sent a one-line notice instead of the
        // backlog.
        if (!ModConfig.isDevMode()) {
            SUBSCRIBERS.remove(player.getUUID());
            NetworkingInit.sendToPlayer(player, new OutputLinesPayload(
                List.of("[NPCDirector] Modo dev desactivado. Usa /npcdirector mode dev")));
            DebugLog.denied("panel de salida sin modo dev: " + player.getName().getString());
            return;
        }
        SUBSCRIBERS.add(player.getUUID());
        List<String> recent = new ArrayList<>(HISTORY);
        int from = Math.max(0, recent.size() - MAX_BATCH);
        NetworkingInit.sendToPlayer(player, new OutputLinesPayload(new ArrayList<>(recent.subList(from, recent.size()))));
    }

    public static void remove(UUID id) {
        SUBSCRIBERS.remove(id);
    }

    public static boolean subscribed(UUID id) {
        return SUBSCRIBERS.contains(id);
    }

    public static void clearAll() {
        SUBSCRIBERS.clear();
        PENDING.clear();
        HISTORY.clear();
    }

    public static void flush(MinecraftServer server) {
        if (PENDING.isEmpty()) {
            return;
        }
        // The batch is copied before the first entries are cleared from PENDING, because subList
        // is a view and clearing it would empty the batch. With 55 pending lines, this call sends
        // 40 and leaves 15 for the next.
        List<String> batch = new ArrayList<>(PENDING.subList(0, Math.min(PENDING.size(), MAX_BATCH)));
        PENDING.subList(0, batch.size()).clear();
        for (UUID id : new ArrayList<>(SUBSCRIBERS)) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player == null || !AdminService.isOperator(player) || !ModConfig.isDevMode()) {
                SUBSCRIBERS.remove(id);
                continue;
            }
            NetworkingInit.sendToPlayer(player, new OutputLinesPayload(batch));
        }
    }
}
