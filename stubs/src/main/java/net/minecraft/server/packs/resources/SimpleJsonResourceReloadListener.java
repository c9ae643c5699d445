/*
 * Stand-in for Minecraft's SimpleJsonResourceReloadListener: every JSON file of a folder, decoded
 * with the codec and keyed by id, handed to apply in one map; a file that does not parse is logged
 * and left out. Written from NPC Director's calls, not Mojang's code.
 */
package net.minecraft.server.packs.resources;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimpleJsonResourceReloadListener<T> implements PreparableReloadListener {
    private final Codec<T> codec;
    private final FileToIdConverter converter;

    protected SimpleJsonResourceReloadListener(Codec<T> codec, FileToIdConverter converter) {
        this.codec = codec;
        this.converter = converter;
    }

    @Override
    public void reload(ResourceManager manager) {
        Map<Identifier, T> prepared = new HashMap<>();
        converter.listMatchingResources(manager).forEach((file, resource) -> {
            try (Reader reader = resource.openAsReader()) {
                prepared.put(converter.fileToId(file), codec.decode(JsonParser.parseReader(reader)));
            } catch (Exception e) {
                System.err.println("Couldn't parse data file " + file + ": " + e.getMessage());
            }
        });
        // Read and applied in one go here; Minecraft reads off the server thread first.
        apply(prepared, manager, ProfilerFiller.EMPTY);
    }

    protected abstract void apply(Map<Identifier, T> prepared, ResourceManager manager, ProfilerFiller profiler);
}
