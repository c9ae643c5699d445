/*
 * Checks how a provider from QuestManager.providerFor picks a quest state for one player. It uses
 * the player's own state if one is set, then the global state, then the string none. Alex
 * overrides gate and bridge and adds cave. Bob has nothing of his own, so he sees only the global
 * states.
 */
package com.evbefen.npcdirector.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evbefen.npcdirector.dialogue.QuestStateProvider;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class QuestManagerTest {

    @Test
    void aPlayersOwnStateWinsOverTheGlobalOneAndNoneFallsThrough() {
        QuestManager quests = new QuestManager();
        UUID alex = UUID.randomUUID();
        UUID bob = UUID.randomUUID();
        quests.setGlobalState("gate", "open");
        quests.setGlobalState("bridge", "built");
        quests.setPlayerState(alex, "gate", "closed");
        quests.setPlayerState(alex, "bridge", "none");
        quests.setPlayerState(alex, "cave", "found");

        QuestStateProvider forAlex = quests.providerFor(alex);
        QuestStateProvider forBob = quests.providerFor(bob);
        assertEquals("closed", forAlex.getQuestState("gate"));
        // Alex's own state for bridge is none, yet the global built is returned, so a player value
        // of none does not hide the global one.
        assertEquals("built", forAlex.getQuestState("bridge"));
        assertEquals("found", forAlex.getQuestState("cave"));
        // An id set nowhere yields the string none, not null.
        assertEquals("none", forAlex.getQuestState("unknown"));
        assertEquals("open", forBob.getQuestState("gate"));
        // Alex's own cave state does not reach Bob.
        assertEquals("none", forBob.getQuestState("cave"));
    }
}
