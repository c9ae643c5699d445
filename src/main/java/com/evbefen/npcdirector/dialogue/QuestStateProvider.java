package com.evbefen.npcdirector.dialogue;

/**
 * Supplies the current state of a quest, as read by {@link DialogueCondition}.
 */
public interface QuestStateProvider {
    /**
     * May return null for a quest with no recorded state.
     */
    String getQuestState(String questId);
}
