package com.evbefen.npcdirector.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evbefen.npcdirector.NpcDirector;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Permite al jugador elegir el idioma de la UI del panel (auto/es/en) sin que
 * cambie el idioma del juego globalmente. La elección se guarda en un archivo
 * chiquito en config/.
 *
 * <p>Traducciones leídas desde los assets del mod (lang/es_es.json,
 * lang/en_us.json). El motor arma las frases directamente: acepta
 * placeholders %s y %N$s y %% — no se parsean reglas plural/select.
 */
public final class ClientLang {

    public static final String FILE_NAME = "npcdirector-client.properties";
    public static final String PROPERTY = "lang";

    /** Orden de rotación del botón: auto → es → en. */
    public static final String[] MODES = { "auto", "es", "en" };
    /** Archivo de traducción por modo. */
    private static final String[] FILES = { "", "es_es", "en_us" };

    /** 0=auto, 1=es, 2=en. -1 = aún no se leyó config. */
    private static int mode = -1;

    private static final Map<String, Map<String, String>> TABLES = new HashMap<>();
    private static ResourceManager loadedFor;

    private ClientLang() {}

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }

    /**
     * Reads the config only once: mode is set to 0 before reading, so a missing file, an unknown
     * value or a read error all leave "auto".
     */
    private static synchronized void load() {
        if (mode >= 0) return;
        mode = 0;
        Path file = file();
        if (!Files.isRegularFile(file)) return;
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            props.load(in);
            // Comparison is case-insensitive and ignores spaces, so " ES " selects mode 1.
            String raw = props.getProperty(PROPERTY, "auto").trim().toLowerCase();
            for (int i = 0; i < MODES.length; i++) {
                if (MODES[i].equals(raw)) mode = i;
            }
        } catch (IOException | RuntimeException e) {
            NpcDirector.LOGGER.warn("Could not read {}: {}", FILE_NAME, e.getMessage());
        }
    }

    private static synchronized void save() {
        Properties props = new Properties();
        // Writes the whole file again with this single property.
        props.setProperty(PROPERTY, MODES[mode]);
        Path file = file();
        try {
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                props.store(out, "NPCDirector client: lang=auto, es or en (language of the mod panel)");
            }
        } catch (IOException e) {
            NpcDirector.LOGGER.warn("Could not write {}: {}", FILE_NAME, e.getMessage());
        }
    }

    /** Modo actual (0=auto, 1=es, 2=en). */
    public static int mode() {
        load();
        return mode;
    }

    /** Fija el idioma directo (validado) y persiste la config. */
    public static void set(int next) {
        load();
        // Out-of-range values are clamped rather than rejected: 7 becomes 2 (en) and -3 becomes 0
        // (auto).
        mode = Math.max(0, Math.min(MODES.length - 1, next));
        save();
    }

    /** Rota al siguiente modo y persiste la config. */
    public static void cycle() {
        set((mode() + 1) % MODES.length);
    }

    /** Etiqueta completa del botón de idioma. */
    public static MutableComponent label() {
        return tr("npcdirector.gui.lang." + MODES[mode()]);
    }

    /** Etiqueta corta del botón de idioma. */
    public static String shortLabel() {
        return tr("npcdirector.gui.lang." + MODES[mode()] + ".short").getString();
    }

    private static Map<String, String> table(int m) {
        ResourceManager manager = Minecraft.getInstance().getResourceManager();
        // Un ResourceManager distinto invalida las tablas: se vuelven a leer.
        // Misma identidad de manager = misma tabla.
        if (manager != loadedFor) {
            TABLES.clear();
            loadedFor = manager;
        }
        // Mode 0 maps to an empty file name, but tr never asks for mode 0, so that entry is never
        // read.
        return TABLES.computeIfAbsent(FILES[m], name -> read(manager, name));
    }

    private static Map<String, String> read(ResourceManager manager, String name) {
        Map<String, String> table = new HashMap<>();
        Optional<Resource> resource = manager.getResource(
                Identifier.fromNamespaceAndPath(NpcDirector.MOD_ID, "lang/" + name + ".json"));
        // A missing lang file gives an empty table, and every key then falls back to the normal
        // translation.
        if (resource.isEmpty()) return table;
        try (Reader reader = resource.get().openAsReader()) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                // Nested objects and arrays are skipped; only primitive values are kept as
                // strings.
                if (entry.getValue().isJsonPrimitive()) table.put(entry.getKey(), entry.getValue().getAsString());
            }
        } catch (IOException | RuntimeException e) {
            NpcDirector.LOGGER.warn("Could not read lang file {}: {}", name, e.getMessage());
        }
        return table;
    }

    /**
     * Traducción sensible al modo de idioma. Modo auto = la traducción
     * normal por clave (queda en el idioma del juego). Fijo = busca el string
     * crudo del es_es/en_us y arma el Component directamente; si la clave no
     * está, cae a la traducción normal.
     */
    public static MutableComponent tr(String key, Object... args) {
        int m = mode();
        if (m == 0) return Component.translatable(key, args);
        String pattern = table(m).get(key);
        // A key missing from the fixed-language file goes through the game's own translation with
        // the same args.
        if (pattern == null) return Component.translatable(key, args);
        return format(pattern, args);
    }

    // %% | %N$s | %s.
    private static final Pattern PLACEHOLDER = Pattern.compile("%(?:(\\d+)\\$)?s|%%");

    private static MutableComponent format(String pattern, Object[] args) {
        MutableComponent result = Component.empty();
        Matcher matcher = PLACEHOLDER.matcher(pattern);
        int last = 0;
        int next = 0; // cursor posicional para los %s sin número explícito
        while (matcher.find()) {
            if (matcher.start() > last) {
                result.append(Component.literal(pattern.substring(last, matcher.start())));
            }
            if (matcher.group().equals("%%")) {
                result.append(Component.literal("%"));
            } else {
                // %N$s is 1-based, so %2$s is args[1]; numbered placeholders do not move the
                // cursor for plain %s.
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                // A placeholder with no matching argument, including %0$s, leaves nothing in the
                // output.
                if (index >= 0 && index < args.length) {
                    Object a = args[index];
                    // Component arguments are appended as they are, so their styling is kept;
                    // anything else goes through String.valueOf.
                    result.append(a instanceof Component c ? c : Component.literal(String.valueOf(a)));
                }
            }
            last = matcher.end();
        }
        if (last < pattern.length()) result.append(Component.literal(pattern.substring(last)));
        return result;
    }
}
