/*
 * Tracks one dialogue session per player in a static map keyed by player UUID, holding the
 * dialogue id, NPC UUID and current node id. open resolves the entry node and starts a session.
 * choose applies the picked option's quest change and commands, then moves the session to the next
 * node or ends it. tick drops sessions whose player is gone, and sends null through
 * sendNodeOrClose when the NPC is missing, dead or beyond MAX_DISTANCE. Any failed check in choose
 * removes the session.
 */
package com.evbefen.npcdirector.dialogue;

import com.evbefen.npcdirector.entity.QuestNpcEntity;
import com.evbefen.npcdirector.network.NetworkingInit;
import com.evbefen.npcdirector.output.CommandRunner;
import com.evbefen.npcdirector.quest.QuestManager;
import com.evbefen.npcdirector.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Sesion de diálogo por jugador, con validación de distancia al NPC. */
public class DialogueInteractionHandler {

    /**
     * Only the node id is stored, so choose looks the node up again in whatever dialogue
     * DialogueManager currently holds under that id.
     */
    private record Session(String dialogueId, UUID npcId, String nodeId) {}
    private static final Map<UUID, Session> ACTIVE_SESSIONS = new HashMap<>();
    /**
     * Compared against Entity.distanceTo, a straight-line distance in blocks.
     */
    public static final double MAX_DISTANCE = 10D;

    /** Inicia una sesión para el NPC, valida condiciones y retorna el primer nodo disponible. */
    public static DialogueNode open(ServerPlayer player, QuestNpcEntity npc) {
        // Disabled profiles, missing or unknown dialogue ids and a dialogue with no available node
        // all return null without touching any existing session.
        if (!npc.getProfile().isEnabled()) return null;
        String dialogueId = npc.getProfile().getAssignedDialogueId();
        if (dialogueId == null || dialogueId.isEmpty()) return null;
        Dialogue dialogue = DialogueManager.get(dialogueId);
        if (dialogue == null) return null;

        // Conditions are checked against this player's own quest states.
        QuestManager quests = QuestManager.get(player.level());
        QuestStateProvider provider = quests.providerFor(player.getUUID());
        DialogueNode entryNode = dialogue.resolveEntryNode(provider);
        if (entryNode == null) return null;

        // Overwrites any earlier session of this player, even one with another NPC.
        ACTIVE_SESSIONS.put(player.getUUID(), new Session(dialogueId, npc.getUUID(), entryNode.getId()));
        DebugLog.action("dialogue opened: " + dialogueId + " node=" + entryNode.getId() + " player=" + player.getName().getString());
        return entryNode;
    }

    /** Procesa opción elegida y devuelve el siguiente nodo disponible. */
    public static DialogueNode choose(ServerPlayer player, int optionIndex) {
        Session session = ACTIVE_SESSIONS.get(player.getUUID());
        if (session == null) return null;

        // Reach is checked before the option is applied, so effects never run for a player who
        // walked away or whose NPC died.
        if (!npcReachable(player, session)) {
            ACTIVE_SESSIONS.remove(player.getUUID());
            return null;
        }

        // The dialogue is fetched again by id, so a reload that dropped it ends the session.
        Dialogue dialogue = DialogueManager.get(session.dialogueId());
        if (dialogue == null) {
            ACTIVE_SESSIONS.remove(player.getUUID());
            return null;
        }

        DialogueNode currentNode = dialogue.getNode(session.nodeId());
        // Example: a node with 3 options accepts indexes 0 to 2; index 3 or -1 ends the session
        // with nothing applied.
        if (currentNode == null || optionIndex < 0 || optionIndex >= currentNode.getOptions().size()) {
            ACTIVE_SESSIONS.remove(player.getUUID());
            return null;
        }

        DialogueOption option = currentNode.getOptions().get(optionIndex);
        // Effects run before the next node is checked, so an option with no next id or an unknown
        // one still sets quest state and runs its commands before the dialogue ends.
        applyEffects(player, option);

        String nextNodeId = option.getNextNodeId();
        if (nextNodeId == null || nextNodeId.isEmpty()) {
            ACTIVE_SESSIONS.remove(player.getUUID());
            return null;
        }

        // The next node's condition is not checked here, unlike the entry node in open.
        DialogueNode nextNode = dialogue.getNode(nextNodeId);
        if (nextNode == null) {
            ACTIVE_SESSIONS.remove(player.getUUID());
            return null;
        }

        // Actualiza la sesión a un nuevo nodo
        ACTIVE_SESSIONS.put(player.getUUID(), new Session(session.dialogueId(), session.npcId(), nextNode.getId()));
        return nextNode;
    }

    /**
     * False when the player is not in a ServerLevel, or the NPC is not found in the player's
     * current level, is not a QuestNpcEntity, is dead or is more than MAX_DISTANCE away; at 10.5
     * blocks it fails.
     */
    private static boolean npcReachable(ServerPlayer player, Session session) {
        if (!(player.level() instanceof ServerLevel level)) return false;
        Entity npc = level.getEntity(session.npcId());
        return npc instanceof QuestNpcEntity && npc.isAlive()
                && player.distanceTo(npc) <= MAX_DISTANCE;
    }

    /** Nombre visible del NPC interactuando, para mostrar en la pantalla. */
    public static String npcName(ServerPlayer player) {
        Session session = ACTIVE_SESSIONS.get(player.getUUID());
        // Returns an empty string, not null, when there is no session or NPC, and clips names to
        // 64 characters; a 70-character name yields its first 64.
        if (session == null || !(player.level() instanceof ServerLevel level)) return "";
        Entity npc = level.getEntity(session.npcId());
        if (!(npc instanceof QuestNpcEntity questNpc)) return "";
        String name = questNpc.getProfile().getDisplayName();
        return name == null ? "" : name.length() > 64 ? name.substring(0, 64) : name;
    }

    public static void clearAll() {
        ACTIVE_SESSIONS.clear();
    }

    public static boolean hasSession(UUID playerId) {
        return ACTIVE_SESSIONS.containsKey(playerId);
    }

    public static void tick(MinecraftServer server) {
        if (ACTIVE_SESSIONS.isEmpty()) return;
        // Iterates over a copy because sessions are removed inside the loop, which would otherwise
        // throw ConcurrentModificationException on the HashMap.
        for (Map.Entry<UUID, Session> entry : new ArrayList<>(ACTIVE_SESSIONS.entrySet())) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null) {
                // A player no longer in the player list is dropped without sending anything.
                ACTIVE_SESSIONS.remove(entry.getKey());
                continue;
            }
            if (!npcReachable(player, entry.getValue())) {
                ACTIVE_SESSIONS.remove(entry.getKey());
                NetworkingInit.sendNodeOrClose(player, null);
                DebugLog.action("dialogue closed by distance/death: " + player.getName().getString());
            }
        }
    }

    public static void close(ServerPlayer player) {
        ACTIVE_SESSIONS.remove(player.getUUID());
    }

    private static void applyEffects(ServerPlayer player, DialogueOption option) {
        // Quest state is set only when both quest id and state are non-null; empty strings still
        // pass.
        if (option.getSetQuestId() != null && option.getSetQuestState() != null) {
            QuestManager quests = QuestManager.get(player.level());
            quests.setPlayerState(player.getUUID(), option.getSetQuestId(), option.getSetQuestState());
            DebugLog.action("dialogue setQuest: " + option.getSetQuestId() + "=" + option.getSetQuestState());
        }

        // Ejecutar comandos mediante CommandRunner
        if (option.getCommandsToRun() != null && !option.getCommandsToRun().isEmpty()) {
            // Commands run in list order after any quest change, each through CommandRunner for
            // this player.
            for (String command : option.getCommandsToRun()) {
                // Usamos CommandRunner con clase de salida "dialogo"
                CommandRunner.run(player, command, "dialogo");
            }
        }
    }
}
