/*
 * Tests whether a player's quest is in one exact state, and treats a missing or empty quest id as
 * always satisfied.
 */
package com.evbefen.npcdirector.dialogue;

public class DialogueCondition {
    private final String questId;
    private final String requiredState;

    public DialogueCondition(String questId, String requiredState) {
        this.questId = questId;
        this.requiredState = requiredState;
    }

    public String getQuestId() { return questId; }
    public String getRequiredState() { return requiredState; }

    public boolean matches(QuestStateProvider provider) {
        if (questId == null || questId.isEmpty()) {
            return true;
        }
        String current = provider.getQuestState(questId);
        // equals is called on requiredState, so a null current state gives false.
        return requiredState.equals(current);
    }
}
