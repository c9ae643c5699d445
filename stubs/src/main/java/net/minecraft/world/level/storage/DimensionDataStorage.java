/*
 * Stand-in for Minecraft's DimensionDataStorage: each saved data type lives in
 * world/data/<namespace>_<path>.json, read and written through the type's codec. Written from NPC
 * Director's calls, not Mojang's code.
 */
package net.minecraft.world.level.storage;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Keeps each loaded type's data in a map and writes it back only when marked dirty; unlike
 * Minecraft, which stores NBT .dat files and upgrades old data through the data fixer, this stub
 * never applies the type's dataFixType.
 */
public class DimensionDataStorage {
    private final Path folder;
    private final Map<SavedDataType<?>, SavedData> loaded = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    private Path file(SavedDataType<?> type) {
        return folder.resolve(type.id().getNamespace() + "_" + type.id().getPath().replace('/', '_') + ".json");
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) loaded.computeIfAbsent(type, t -> {
            Path file = file(type);
            if (!Files.isRegularFile(file)) return type.constructor().get();
            try {
                return type.codec().decode(JsonParser.parseString(Files.readString(file)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** Writes every dirty data back to its file. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void save() throws IOException {
        for (Map.Entry<SavedDataType<?>, SavedData> entry : loaded.entrySet()) {
            if (!entry.getValue().isDirty()) continue;
            Files.createDirectories(folder);
            SavedDataType type = entry.getKey();
            Files.writeString(file(type), new GsonBuilder().setPrettyPrinting().create().toJson(type.codec().encode(entry.getValue())));
            entry.getValue().setDirty(false);
        }
    }
}
