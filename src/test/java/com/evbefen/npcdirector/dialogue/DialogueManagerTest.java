/*
 * Feeds DialogueManager parsed JSON keyed by id and checks what it keeps. A file that is not an
 * object, or that lacks a required field, is dropped on its own while valid files still load.
 * Loading replaces the whole set. Nodes, options and commands past their caps are dropped in file
 * order, and long texts are cut to length.
 */
package com.evbefen.npcdirector.dialogue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class DialogueManagerTest {

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("demo", path);
    }

    @Test
    void aMissingRequiredFieldDropsOnlyThatFile() {
        // A LinkedHashMap keeps insertion order, so the good file is loaded alongside the broken
        // ones in a known order.
        Map<Identifier, JsonElement> files = new LinkedHashMap<>();
        // Its one option has no next, and its setQuest carries a state.
        files.put(id("good"), JsonParser.parseString("{\"nodes\":[{\"id\":\"a\",\"text\":\"Hi\",\"requires\":{\"quest\":\"q\",\"state\":\"s\"},"
                + "\"options\":[{\"text\":\"Bye\",\"setQuest\":{\"quest\":\"q\",\"state\":\"done\"}}]}]}"));
        // Each file below breaks one rule: no nodes, a node with no id or text, a condition with
        // no state, an option with no text, or a root that is an array.
        files.put(id("no_nodes"), JsonParser.parseString("{}"));
        files.put(id("node_without_id"), JsonParser.parseString("{\"nodes\":[{\"text\":\"Hi\"}]}"));
        files.put(id("node_without_text"), JsonParser.parseString("{\"nodes\":[{\"id\":\"a\"}]}"));
        files.put(id("requires_without_state"), JsonParser.parseString("{\"nodes\":[{\"id\":\"a\",\"text\":\"Hi\",\"requires\":{\"quest\":\"q\"}}]}"));
        files.put(id("option_without_text"), JsonParser.parseString("{\"nodes\":[{\"id\":\"a\",\"text\":\"Hi\",\"options\":[{\"next\":\"a\"}]}]}"));
        files.put(id("not_an_object"), JsonParser.parseString("[1]"));
        DialogueManager.loadFromJson(files);

        // Only the good file survives, so a broken file costs just its own id.
        assertEquals(List.of("demo:good"), DialogueManager.ids());
        DialogueOption bye = DialogueManager.get("demo:good").getNode("a").getOptions().get(0);
        // An option with no next gives a null next node id.
        assertNull(bye.getNextNodeId());
        assertEquals("done", bye.getSetQuestState());

        // Loading an empty map leaves nothing, so earlier ids are not kept across loads.
        DialogueManager.loadFromJson(Map.of());
        assertNull(DialogueManager.get("demo:good"));
    }

    @Test
    void nodesOptionsAndCommandsPastTheCapsAreDroppedAndLongTextsCut() {
        JsonArray commands = new JsonArray();
        // The first command is "say " plus 600 characters, 604 in all, which is longer than the
        // command cap.
        for (int i = 0; i < 40; i++) commands.add(i == 0 ? "say " + "c".repeat(600) : "say " + i);
        JsonArray options = new JsonArray();
        for (int i = 0; i < 70; i++) {
            JsonObject option = new JsonObject();
            option.addProperty("text", "o".repeat(600));
            // Every option shares this one array of 40 commands; only the count and length after
            // loading matter.
            option.add("commands", commands);
            options.add(option);
        }
        JsonArray nodes = new JsonArray();
        for (int i = 0; i < 70; i++) {
            JsonObject node = new JsonObject();
            node.addProperty("id", "n" + i);
            // Every node text is 9000 characters, and only node n0 carries the 70 options.
            node.addProperty("text", "t".repeat(9000));
            if (i == 0) node.add("options", options);
            nodes.add(node);
        }
        JsonObject root = new JsonObject();
        root.add("nodes", nodes);
        DialogueManager.loadFromJson(Map.of(id("big"), root));

        Dialogue dialogue = DialogueManager.get("demo:big");
        assertEquals(DialogueManager.MAX_NODES, dialogue.getNodes().size());
        assertNotNull(dialogue.getNode("n63"));
        // Nodes are kept in file order: n63 stays and n64 is dropped, so the cap here comes to 64
        // nodes.
        assertNull(dialogue.getNode("n64"));
        DialogueNode first = dialogue.getNode("n0");
        assertEquals(DialogueManager.MAX_TEXT, first.getText().length());
        assertEquals(DialogueManager.MAX_OPTIONS, first.getOptions().size());
        DialogueOption option = first.getOptions().get(0);
        assertEquals(DialogueManager.MAX_OPTION_TEXT, option.getResponseText().length());
        assertEquals(DialogueManager.MAX_COMMANDS, option.getCommands().size());
        // Only the long first command is cut to MAX_COMMAND; the later short ones count toward
        // MAX_COMMANDS.
        assertEquals(DialogueManager.MAX_COMMAND, option.getCommands().get(0).length());
    }
}
