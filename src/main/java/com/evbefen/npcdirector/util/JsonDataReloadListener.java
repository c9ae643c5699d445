package com.evbefen.npcdirector.util;

import com.google.gson.JsonElement;

import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * A reload listener that parses every .json file in a data-pack folder into an element map and
 * hands it to a consumer.
 */
public class JsonDataReloadListener extends SimpleJsonResourceReloadListener<JsonElement> {

    private final Consumer<Map<Identifier, JsonElement>> consumer;

    public JsonDataReloadListener(String folder,
                                  Consumer<Map<Identifier, JsonElement>> consumer) {
        // FileToIdConverter.json strips the folder prefix and ".json" suffix, so
        // data/ns/paths/a.json is keyed as ns:a.
        super(ExtraCodecs.JSON, FileToIdConverter.json(folder));
        this.consumer = consumer;
    }

    @Override
    protected void apply(Map<Identifier, JsonElement> prepared,
                         ResourceManager resourceManager, ProfilerFiller profiler) {
        // The whole map for this reload is passed in one call, so a consumer can replace its
        // previous state wholesale.
        this.consumer.accept(prepared);
    }
}
