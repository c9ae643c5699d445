/*
 * Loads dialogues from two sources into static maps: datapack JSON in the dialogues folder,
 * registered as a server data reload listener, and world-stored JSON strings given to setWorld
 * under the mundo namespace. Lookups try datapack dialogues first, then world ones. Parsing builds
 * nodes, conditions and options, cutting strings and lists to the MAX_ limits instead of rejecting
 * them. A dialogue whose parse throws is logged and skipped while the rest still load.
 */
package com.evbefen.npcdirector.dialogue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evbefen.npcdirector.NpcDirector;
import com.evbefen.npcdirector.util.Ids;
import com.evbefen.npcdirector.util.JsonDataReloadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;

public class DialogueManager {

    /**
     * Limits applied by truncation during parsing: extra nodes, options and commands are dropped
     * and long text is cut.
     */
    public static final int MAX_NODES = 64;
    public static final int MAX_OPTIONS = 64;
    public static final int MAX_TEXT = 8000;
    public static final int MAX_OPTION_TEXT = 512;
    public static final int MAX_COMMANDS = 32;
    public static final int MAX_COMMAND = 512;

    public static final int MAX_ID = 64;
    /**
     * Both maps are refilled wholesale: DIALOGUES on each datapack load, WORLD on each setWorld
     * call.
     */
    private static final Map<Identifier, Dialogue> DIALOGUES = new HashMap<>();
    private static final Map<Identifier, Dialogue> WORLD = new HashMap<>();

    /** IDs disponibles (datapack + mundo) para autocompletar y validación. */
    public static List<String> ids() {
        // An id present in both sources appears once, and the output is sorted by the identifier's
        // string form.
        return Stream.concat(DIALOGUES.keySet().stream(), WORLD.keySet().stream())
                .map(Identifier::toString).distinct().sorted().collect(Collectors.toList());
    }

    /** Reemplaza diálogos almacenados en mundo. */
    public static void setWorld(Map<String, String> json) {
        WORLD.clear();
        for (Map.Entry<String, String> e : json.entrySet()) {
            // Map keys become paths in the mundo namespace; the key intro gives mundo:intro.
            Identifier id = Identifier.fromNamespaceAndPath("mundo", e.getKey());
            try {
                // Any parse failure, including non-object JSON or missing required fields, is
                // caught per entry, so one bad dialogue does not stop the others.
                WORLD.put(id, parseDialogue(id, JsonParser.parseString(e.getValue()).getAsJsonObject()));
            } catch (Exception exception) {
                NpcDirector.LOGGER.warn("Dialogo de mundo invalido {}: {}", id, exception.getMessage());
            }
        }
    }

    public static void register() {
        ResourceLoader.get(PackType.SERVER_DATA).registerReloadListener(
                Identifier.fromNamespaceAndPath("npcdirector", "dialogues"),
                new JsonDataReloadListener("dialogues", DialogueManager::loadFromJson));
    }

    public static Dialogue get(Identifier id) {
        Dialogue d = DIALOGUES.get(id);
        // A datapack dialogue shadows a world dialogue with the same identifier.
        return d != null ? d : WORLD.get(id);
    }

    public static Dialogue get(String id) {
        // When Ids.parse yields null, null is returned without a lookup.
        Identifier identifier = Ids.parse(id);
        return identifier == null ? null : get(identifier);
    }

    /** Carga los diálogos del datapack; los inválidos se registran y se omiten. */
    public static void loadFromJson(Map<Identifier, JsonElement> prepared) {
        // Clearing first makes dialogues removed from datapacks disappear on reload; world
        // dialogues are left as they are.
        DIALOGUES.clear();
        for (Map.Entry<Identifier, JsonElement> entry : prepared.entrySet()) {
            try {
                Dialogue dialogue = parseDialogue(entry.getKey(), entry.getValue().getAsJsonObject());
                DIALOGUES.put(entry.getKey(), dialogue);
            } catch (Exception exception) {
                NpcDirector.LOGGER.warn("Dialogo invalido {}: {}", entry.getKey(), exception.getMessage());
            }
        }
        NpcDirector.LOGGER.info("Dialogos cargados: {}", DIALOGUES.size());
    }

    private static Dialogue parseDialogue(Identifier identifier, JsonObject json) {
        List<DialogueNode> entries = new ArrayList<>();
        // Gson returns null for an absent nodes member, so the loop throws and the caller skips
        // this dialogue.
        JsonArray nodesArray = json.getAsJsonArray("nodes"); /* requerido */
        for (JsonElement nodeEl : nodesArray) {
            // Only the first 64 nodes are kept; with 70 nodes the last 6 are ignored.
            if (entries.size() >= MAX_NODES) break;
            entries.add(parseNode(nodeEl.getAsJsonObject()));
        }

        return new Dialogue(identifier.toString(), entries);
    }

    private static DialogueNode parseNode(JsonObject nodeObject) {
        // get returns null for a missing member, so a node without id or text throws and its whole
        // dialogue is skipped.
        String id = nodeObject.get("id").getAsString(); /* requerido */
        String text = cut(nodeObject.get("text").getAsString(), MAX_TEXT); /* requerido */
        DialogueCondition condition = null;
        // A requires block needs both quest and state; an empty quest string makes the condition
        // always true.
        if (nodeObject.has("requires")) {
            JsonObject reqObj = nodeObject.getAsJsonObject("requires");
            condition = new DialogueCondition(
                    reqObj.get("quest").getAsString(), /* requerido */
                    reqObj.get("state").getAsString()  /* requerido */
            );
        }

        List<DialogueOption> options = new ArrayList<>();
        if (nodeObject.has("options")) {
            for (JsonElement optEl : nodeObject.getAsJsonArray("options")) {
                if (options.size() >= MAX_OPTIONS) break;
                options.add(parseOption(optEl.getAsJsonObject()));
            }
        }

        return new DialogueNode(id, text, condition, options);
    }

    private static DialogueOption parseOption(JsonObject optionObject) {
        String text = cut(optionObject.get("text").getAsString(), MAX_OPTION_TEXT); /* requerido */
        // Without next, choosing this option ends the dialogue after its effects.
        String nextId = optionObject.has("next") ? optionObject.get("next").getAsString() : null;
        List<String> commands = new ArrayList<>();
        if (optionObject.has("commands")) {
            for (JsonElement cmdEl : optionObject.getAsJsonArray("commands")) {
                if (commands.size() >= MAX_COMMANDS) break;
                // Each command is cut to 512 characters, and at most 32 are kept.
                commands.add(cut(cmdEl.getAsString(), MAX_COMMAND));
            }
        }

        String setQuestId = null;
        String setQuestState = null;
        // A setQuest block must have both quest and state, so an option gets either both values or
        // neither.
        if (optionObject.has("setQuest")) {
            JsonObject setQuest = optionObject.getAsJsonObject("setQuest");
            setQuestId = setQuest.get("quest").getAsString();
            setQuestState = setQuest.get("state").getAsString();
        }

        return new DialogueOption(text, nextId, commands, setQuestId, setQuestState);
    }

    private static String cut(String text, int max) {
        // With max 8000, a 9000-character text keeps its first 8000 characters.
        return text.length() > max ? text.substring(0, max) : text;
    }
}
