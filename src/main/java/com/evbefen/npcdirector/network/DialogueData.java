/*
 * Represents an NPC dialogue as a list of nodes, each with an id, text and options. Each option
 * carries text, commands, a next-node id and a quest id and state. write and read walk this tree
 * in the same nested order: node count, then per node its id, text and option count, then per
 * option its text, command count, commands, next, questId and questState. read rejects counts
 * beyond HARD_NODES, HARD_OPTIONS or HARD_COMMANDS before sizing any list. estimateBytes
 * approximates the encoded size from UTF-8 lengths plus fixed allowances.
 */
package com.evbefen.npcdirector.network;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Diálogo de un NPC serializado para la red: una lista de nodos, cada uno
 * con su texto y sus opciones.
 */
public record DialogueData(List<Node> nodes) {

    /** Una respuesta del jugador: texto, comandos, y el nodo al que lleva. */
    public record Opt(
            String text,
            List<String> commands,
            String next,
            String questId,
            String questState) {}

    /** Un nodo del diálogo: lo que el NPC dice y las respuestas disponibles. */
    public record Node(String id, String text, List<Opt> options) {}

    /** Límites al leer del cable. */
    public static final int HARD_NODES = 128;
    public static final int HARD_OPTIONS = 256;
    public static final int HARD_COMMANDS = 128;
    /**
     * Per-string character cap passed to every writeUtf and readUtf call here. It equals
     * Short.MAX_VALUE.
     */
    public static final int WIRE_STRING = 32767;

    /** Presupuesto de bytes del payload. */
    public static final int SAFE_BYTES = 30_000;

    /** Un diálogo vacío. */
    public static DialogueData empty() {
        return new DialogueData(new ArrayList<>());
    }

    /** Tamaño estimado en bytes (UTF-8) con el que queda el diálogo en el payload. */
    public int estimateBytes() {
        // Starts from 8, then adds 8 per node, 12 per option and 4 per command on top of each
        // string's UTF-8 length. For example, one node with id "a", text "hi" and no options gives
        // 8 + 8 + 1 + 2 = 19.
        int bytes = 8;
        for (Node node : nodes) {
            bytes += 8 + utf(node.id()) + utf(node.text());
            for (Opt opt : node.options()) {
                bytes += 12 + utf(opt.text()) + utf(opt.next()) + utf(opt.questId()) + utf(opt.questState());
                for (String command : opt.commands()) {
                    bytes += 4 + utf(command);
                }
            }
        }
        return bytes;
    }

    private static int utf(String s) {
        // Null counts as zero bytes. Multi-byte characters count in full, so "é" adds 2 even
        // though writeUtf's cap counts it as one character.
        return s == null ? 0 : s.getBytes(StandardCharsets.UTF_8).length;
    }

    public void write(FriendlyByteBuf buf) {
        // Each list is prefixed with its size so read can loop exactly that many times. read
        // enforces the HARD_ limits on these sizes.
        buf.writeVarInt(nodes.size());
        for (Node node : nodes) {
            buf.writeUtf(node.id(), WIRE_STRING);
            buf.writeUtf(node.text(), WIRE_STRING);
            buf.writeVarInt(node.options().size());
            for (Opt opt : node.options()) {
                buf.writeUtf(opt.text(), WIRE_STRING);
                buf.writeVarInt(opt.commands().size());
                for (String cmd : opt.commands()) {
                    buf.writeUtf(cmd, WIRE_STRING);
                }
                buf.writeUtf(opt.next(), WIRE_STRING);
                buf.writeUtf(opt.questId(), WIRE_STRING);
                buf.writeUtf(opt.questState(), WIRE_STRING);
            }
        }
    }

    public static DialogueData read(FriendlyByteBuf buf) {
        int nodeCount = buf.readVarInt();
        // The count is checked before it sizes the ArrayList, so a negative or huge VarInt throws
        // IllegalArgumentException instead of allocating. For example, 128 nodes pass and 129
        // fail.
        if (nodeCount < 0 || nodeCount > HARD_NODES) {
            throw new IllegalArgumentException("demasiados nodos");
        }
        List<Node> nodes = new ArrayList<>(nodeCount);
        for (int i = 0; i < nodeCount; i++) {
            String id = buf.readUtf(WIRE_STRING);
            String text = buf.readUtf(WIRE_STRING);
            int optCount = buf.readVarInt();
            if (optCount < 0 || optCount > HARD_OPTIONS) {
                throw new IllegalArgumentException("demasiadas opciones");
            }
            List<Opt> options = new ArrayList<>(optCount);
            for (int j = 0; j < optCount; j++) {
                String optText = buf.readUtf(WIRE_STRING);
                int cmdCount = buf.readVarInt();
                // The same guard applies to commands. Each command string separately obeys the
                // WIRE_STRING cap.
                if (cmdCount < 0 || cmdCount > HARD_COMMANDS) {
                    throw new IllegalArgumentException("demasiados comandos");
                }
                List<String> commands = new ArrayList<>(cmdCount);
                for (int k = 0; k < cmdCount; k++) {
                    commands.add(buf.readUtf(WIRE_STRING));
                }
                // next, questId and questState come after the commands, matching write. Reordering
                // either side shifts every later field in the buffer.
                String next = buf.readUtf(WIRE_STRING);
                String questId = buf.readUtf(WIRE_STRING);
                String questState = buf.readUtf(WIRE_STRING);
                options.add(new Opt(optText, commands, next, questId, questState));
            }
            nodes.add(new Node(id, text, options));
        }
        return new DialogueData(nodes);
    }
}
