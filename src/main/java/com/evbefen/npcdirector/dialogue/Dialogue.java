/*
 * Stores one dialogue's nodes by id in list order; the entry node is the first node whose
 * condition the given quest states satisfy, or null if none does.
 */
package com.evbefen.npcdirector.dialogue;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Dialogue {
    private final String id;
    private final Map<String, DialogueNode> nodes = new LinkedHashMap<>();

    public Dialogue(String id, List<DialogueNode> nodes) {
        this.id = id;
        for (DialogueNode node : nodes) {
            // A repeated id replaces the earlier node but keeps that earlier node's place in the
            // iteration order.
            this.nodes.put(node.getId(), node);
        }
    }

    public String getId() { return id; }
    
    public Collection<DialogueNode> getNodes() {
        return nodes.values();
    }

    public DialogueNode getNode(String nodeId) {
        return nodes.get(nodeId);
    }

    public DialogueNode resolveEntryNode(QuestStateProvider provider) {
        for (DialogueNode node : nodes.values()) {
            if (node.isAvailable(provider)) {
                return node;
            }
        }
        return null;
    }
}
