/*
 * Sends ImportSkinPayload chunks straight to CustomSkinService.receive as the dev player. It then
 * reads the NPC profile's skin, the PNG in Base64 or an empty string, to see which uploads were
 * taken. The tests cover chunk parameters refused up front, chunks whose upload or sizes do not
 * match, and the two-second gap needed between upload starts. start must run first, since chunk
 * and skin both read the npc field it sets.
 */
package com.evbefen.npcdirector.skin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evbefen.npcdirector.Host;
import com.evbefen.npcdirector.Npcs;
import com.evbefen.npcdirector.entity.QuestNpcEntity;
import com.evbefen.npcdirector.network.ImportSkinPayload;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules CustomSkinService.receive applies to the chunks of an imported skin. */
class CustomSkinServiceTest {
    /**
     * The test PNG, whose length sets how many 4096-byte chunks upload sends.
     */
    private static final byte[] PNG = Npcs.png(64, 64, 0);
    private ServerPlayer dev;
    private QuestNpcEntity npc;

    private void start(Host host) {
        // The returned id is looked up in the dev player's level to get the NPC entity the chunks
        // name.
        int id = Npcs.summonEditing(host);
        host.run("key escape", "/npcdirector npc @n still true");
        dev = (ServerPlayer) Minecraft.getInstance().player;
        npc = (QuestNpcEntity) dev.level().getEntity(id);
    }

    /**
     * The upload value ties chunks together. The index counts from 0 to total - 1, and totalBytes
     * is the announced PNG size.
     */
    private ImportSkinPayload chunk(int upload, int index, int total, int totalBytes, byte[] data) {
        return new ImportSkinPayload(npc.getId(), upload, index, total, totalBytes, data);
    }

    /** The PNG in 4096-byte chunks, as SkinImport sends it. */
    private void upload(byte[] png, int upload) {
        // Rounds up. For example, a 5000-byte PNG gives (5000 + 4095) / 4096 = 2 chunks, the
        // second holding bytes 4096 to 4999.
        int total = (png.length + 4095) / 4096;
        for (int i = 0; i < total; i++) {
            CustomSkinService.receive(dev, chunk(upload, i, total, png.length,
                    Arrays.copyOfRange(png, i * 4096, Math.min(png.length, i * 4096 + 4096))));
        }
    }

    private String skin() {
        return npc.getProfile().getSkinPng();
    }

    @Test
    void badChunkParametersAreRefusedBeforeAnUploadStarts(@TempDir Path dir) {
        try (Host host = new Host(dir)) {
            start(host);
            byte[] part = Arrays.copyOf(PNG, 4096);
            // The refused cases, in order: a total of zero; 9 chunks for this PNG; index 2 of 2; a
            // 4097-byte chunk; an empty chunk; a size of zero; and 16385 bytes, one over 16 ×
            // 1024.
            for (ImportSkinPayload refused : List.of(chunk(1, 0, 0, PNG.length, part), chunk(1, 0, 9, PNG.length, part),
                    chunk(1, 2, 2, PNG.length, part), chunk(1, 0, 2, PNG.length, Arrays.copyOf(PNG, 4097)),
                    chunk(1, 0, 2, PNG.length, new byte[0]), chunk(1, 0, 2, 0, part), chunk(1, 0, 5, 16385, part))) {
                CustomSkinService.receive(dev, refused);
                assertEquals("", skin(), refused.toString());
            }
            // A full upload straight after is taken, so the refused chunks did not start the wait
            // between uploads.
            upload(PNG, 2);
            assertEquals(Base64.getEncoder().encodeToString(PNG), skin(), "no cooldown was started");
        }
    }

    @Test
    void chunksMustBelongToTheirUploadAndAddUpToItsSize(@TempDir Path dir) {
        try (Host host = new Host(dir)) {
            start(host);
            int total = (PNG.length + 4095) / 4096;
            // Chunk 1 of upload 1 comes before chunk 0. Then upload 9 sends a chunk while upload 1
            // is open, and the rest of upload 1 follows, but no skin results.
            CustomSkinService.receive(dev, chunk(1, 1, total, PNG.length, Arrays.copyOfRange(PNG, 4096, 8192)));
            CustomSkinService.receive(dev, chunk(1, 0, total, PNG.length, Arrays.copyOf(PNG, 4096)));
            CustomSkinService.receive(dev, chunk(9, 1, total, PNG.length, Arrays.copyOfRange(PNG, 4096, 8192)));
            for (int i = 2; i < total; i++) {
                CustomSkinService.receive(dev, chunk(1, i, total, PNG.length,
                        Arrays.copyOfRange(PNG, i * 4096, Math.min(PNG.length, i * 4096 + 4096))));
            }
            assertEquals("", skin(), "a chunk of another upload drops the upload");

            // 40 ticks are two seconds at 20 ticks a second, so each wait clears the gap and the
            // next case fails on its sizes alone.
            host.run("tick 40");
            // 200 bytes are sent where 100 were announced. Below, 3000 are sent where 4000 were.
            CustomSkinService.receive(dev, chunk(3, 0, 1, 100, Arrays.copyOf(PNG, 200)));
            host.run("tick 40");
            CustomSkinService.receive(dev, chunk(4, 0, 1, 4000, Arrays.copyOf(PNG, 3000)));
            host.run("tick 40");
            // The sizes agree, but the PNG lacks its last byte.
            upload(Arrays.copyOf(PNG, PNG.length - 1), 5);
            assertEquals("", skin(), "more bytes than announced, fewer, or a PNG cut short");
        }
    }

    @Test
    void aNewUploadWaitsTwoSecondsAfterTheLastStart(@TempDir Path dir) {
        try (Host host = new Host(dir)) {
            start(host);
            byte[] other = Npcs.png(64, 64, 7);
            upload(PNG, 1);
            // Upload 2 starts right after upload 1 and is dropped.
            upload(other, 2);
            assertEquals(Base64.getEncoder().encodeToString(PNG), skin());
            // 39 ticks after upload 1 the wait is not over, so upload 3 is dropped. The 40 further
            // ticks clear it, whether the gap runs from upload 1 or from upload 3.
            host.run("tick 39");
            upload(other, 3);
            assertEquals(Base64.getEncoder().encodeToString(PNG), skin());
            host.run("tick 40");
            upload(other, 4);
            assertEquals(Base64.getEncoder().encodeToString(other), skin());
        }
    }
}
