/*
 * Quest relevance levels, saved by name; NpcProfile.read turns unknown names into NONE.
 */
package com.evbefen.npcdirector.data;

public enum QuestRelevance {
    NONE,
    INDIRECT,
    MAIN
}
