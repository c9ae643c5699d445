/*
 * Calls SkinResolver.resolve with a callback and ticks the host until the answer comes. It then
 * checks the Result for a name listed in the written profiles and for one that is not. It also
 * checks that SkinResolver.cached returns the same Result whatever the case of the name asked for.
 */
package com.evbefen.npcdirector.skin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.evbefen.npcdirector.Host;
import com.evbefen.npcdirector.Npcs;
import com.evbefen.npcdirector.skin.SkinResolver.Result;
import com.evbefen.npcdirector.skin.SkinResolver.Status;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SkinResolver's answers for listed and unknown names, and its cache (names from profiles.json only). */
class SkinResolverTest {

    /**
     * Ticks the host until the callback fills answer or ten seconds pass by the wall clock. A null
     * return means no answer came in time.
     */
    private static Result resolve(Host host, String name) {
        MinecraftServer server = Minecraft.getInstance().player.level().getServer();
        AtomicReference<Result> answer = new AtomicReference<>();
        // The AtomicReference lets the Result be read here even if the callback runs on another
        // thread.
        SkinResolver.resolve(server, name, answer::set);
        long end = System.currentTimeMillis() + 10_000;
        while (answer.get() == null && System.currentTimeMillis() < end) host.run("tick");
        return answer.get();
    }

    @Test
    void listedNameIsFoundWithItsTexturesAndCached(@TempDir Path dir) {
        Npcs.writeAlex(dir);
        try (Host host = new Host(dir)) {
            assertNull(SkinResolver.cached("Alex"));
            // Lower-case alex resolves, and the Result carries the name as Alex.
            Result found = resolve(host, "alex");
            assertEquals(new Result(Status.OK, "Alex", Npcs.ALEX, Npcs.ALEX_TEXTURES, ""), found);
            assertEquals(found, SkinResolver.cached("ALEX"), "cached under any case");
            // A second resolve gives the same Result.
            assertEquals(found, resolve(host, "Alex"));
        }
    }

    @Test
    void unknownNameIsNotFoundAndCached(@TempDir Path dir) {
        Npcs.writeAlex(dir);
        try (Host host = new Host(dir)) {
            Result missing = resolve(host, "Nobody");
            assertEquals(Status.NOT_FOUND, missing.status());
            // A not-found Result carries an empty texture.
            assertEquals("", missing.texture());
            assertEquals(missing, SkinResolver.cached("nobody"));
        }
    }
}
