/*
 * Builds small dialogues from nodes with and without quest conditions and asks each for its entry
 * node, given a function from quest to state.
 */
package com.evbefen.npcdirector.dialogue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Dialogue.resolveEntryNode: the first node whose condition holds opens the dialogue. */
class DialogueTest {
    /**
     * Uses the id as the text too; a null quest gives the node no condition, so it always matches.
     */
    private static DialogueNode node(String id, String quest, String state) {
        return new DialogueNode(id, id, quest == null ? null : new DialogueCondition(quest, state), List.of());
    }

    @Test
    void entryIsTheFirstAvailableNodeOrNone() {
        Dialogue dialogue = new Dialogue("t:d", List.of(node("done", "q", "done"), node("open", "q", "open"), node("any", null, null)));
        // With q open, the done node fails and the open node is the first that matches.
        assertEquals("open", dialogue.resolveEntryNode(Map.of("q", "open")::get).getId());
        // With no state at all, both gated nodes fail and the unconditioned node opens.
        assertEquals("any", dialogue.resolveEntryNode(quest -> null).getId());

        Dialogue gated = new Dialogue("t:g", List.of(node("done", "q", "done"), node("empty", "", "x")));
        // A condition with an empty quest name still passes when the state lookup gives null.
        assertEquals("empty", gated.resolveEntryNode(quest -> null).getId());
        // When no node matches, resolveEntryNode returns null.
        assertNull(new Dialogue("t:n", List.of(node("done", "q", "done"))).resolveEntryNode(quest -> "open"));
    }
}
