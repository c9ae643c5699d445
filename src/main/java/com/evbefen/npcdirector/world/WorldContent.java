package com.evbefen.npcdirector.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.evbefen.npcdirector.dialogue.DialogueManager;
import com.evbefen.npcdirector.waypoint.WaypointPathManager;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Contenido de mundo persistente: caminos y textos de diálogo guardados en el mundo del
 * servidor y que sobreviven reinicios. Son dos mapas de nombre→contenido. Al cambiar se publica
 * al {@link WaypointPathManager} (caminos) y al
 * {@link DialogueManager} (textos).
 */
public class WorldContent extends SavedData {

    /** Espacio de nombres del contenido de mundo. */
    public static final String NAMESPACE = "mundo";
    /** Longitud máxima de un nombre de camino o diálogo. */
    public static final int MAX_NAME = 32;
    /** Tope de entradas por tabla. */
    public static final int MAX_ENTRIES = 256;

    private static final Codec<Map<String, String>> STRINGS =
            Codec.unboundedMap(Codec.STRING, Codec.STRING);
    /**
     * Both fields are optional, so data missing "Paths" or "Dialogues" loads as an empty table
     * instead of failing.
     */
    private static final Codec<WorldContent> CODEC = RecordCodecBuilder.create(i -> i.group(
            STRINGS.optionalFieldOf("Paths", Map.of()).forGetter(c -> c.paths),
            STRINGS.optionalFieldOf("Dialogues", Map.of()).forGetter(c -> c.dialogues)
    ).apply(i, WorldContent::new));
    private static final SavedDataType<WorldContent> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("npcdirector", "world"),
            WorldContent::new, CODEC, DataFixTypes.LEVEL);

    /**
     * The upper bound 32 must stay equal to MAX_NAME; the pattern, not the constant, is what
     * enforces it.
     */
    private static final Pattern NAME = Pattern.compile("[a-z0-9_]{1,32}");

    /**
     * ¿Es un nombre válido para un camino o diálogo? Solo minúsculas, dígitos y '_', 1..32.
     */
    public static boolean validName(String name) {
        return name != null && NAME.matcher(name).matches();
    }

    /**
     * TreeMap keeps names in sorted order, so the saved data and the published maps list them
     * alphabetically.
     */
    private final Map<String, String> paths = new TreeMap<>();
    private final Map<String, String> dialogues = new TreeMap<>();

    /** Estado limpio para la factoría. */
    public WorldContent() {
    }

    /**
     * Entries loaded from disk whose name fails validName are dropped rather than rejected, so one
     * bad key does not lose the rest. The MAX_ENTRIES cap is not applied here.
     */
    private WorldContent(Map<String, String> paths, Map<String, String> dialogues) {
        paths.forEach((k, v) -> {
            if (validName(k)) this.paths.put(k, v); // se omiten nombres que no pasarían el filtro
        });
        dialogues.forEach((k, v) -> {
            if (validName(k)) this.dialogues.put(k, v);
        });
    }

    /** El {@code WorldContent} persistido del mundo del {@code server} (lo crea si no existe). */
    public static WorldContent get(MinecraftServer server) {
        // The data always lives in the overworld's storage, so every dimension shares one table.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /** Guarda un camino (JSON de waypoints) bajo {@code name}; false = tabla llena. */
    public boolean putPath(String name, String json) {
        // The cap only blocks new names. Overwriting an existing name still succeeds when the
        // table holds 256 entries.
        if (!paths.containsKey(name) && paths.size() >= MAX_ENTRIES) return false;
        paths.put(name, json);
        // Without setDirty the change would stay in memory only and be lost on restart.
        setDirty();
        publish();
        return true;
    }

    /** Guarda un texto de diálogo bajo {@code name}; false = tabla llena. */
    public boolean putDialogue(String name, String json) {
        if (!dialogues.containsKey(name) && dialogues.size() >= MAX_ENTRIES) return false;
        dialogues.put(name, json);
        setDirty();
        publish();
        return true;
    }

    /** Borra un camino; true si existía. */
    public boolean removePath(String name) {
        // Removing an absent name returns false and neither marks the data dirty nor republishes.
        boolean had = paths.remove(name) != null;
        if (had) {
            setDirty();
            publish();
        }
        return had;
    }

    /** Borra un diálogo; true si existía. */
    public boolean removeDialogue(String name) {
        boolean had = dialogues.remove(name) != null;
        if (had) {
            setDirty();
            publish();
        }
        return had;
    }

    /**
     * Returns null when no path has that name.
     */
    public String path(String name) {
        return paths.get(name);
    }

    public String dialogue(String name) {
        return dialogues.get(name);
    }

    public int pathCount() {
        return paths.size();
    }

    public int dialogueCount() {
        return dialogues.size();
    }

    /** Publica los mapas del mundo a los gestores. */
    public void publish() {
        WaypointPathManager.setWorld(paths);
        DialogueManager.setWorld(dialogues);
    }

    /** Retira de los gestores el contenido de mundo publicado. */
    public static void unpublish() {
        // Publishes empty maps so the managers stop serving this world's content.
        WaypointPathManager.setWorld(Map.of());
        DialogueManager.setWorld(Map.of());
    }
}
