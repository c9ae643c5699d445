/*
 * Writes a generated 64x64 PNG to disk, opens the edit panel for a new NPC, and hands the file to
 * SkinImport as if picked in the file dialog. The server reports the import in chat, and the NPC
 * is then drawn with a texture named after the file's hash.
 */
package com.evbefen.npcdirector.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evbefen.npcdirector.Host;
import com.evbefen.npcdirector.Npcs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 16: an imported PNG (the file dialog's choice) is checked, sent in chunks, applied and synced. */
class SkinImportTest {

    @Test
    void chosenPngIsSentAppliedAndDrawnByItsHash(@TempDir Path dir) throws Exception {
        byte[] bytes = Npcs.png(64, 64, 0);
        Path png = Files.write(dir.resolve("skin.png"), bytes);
        // A file over 4096 bytes cannot fit one chunk, so the upload is split into several parts.
        assertTrue(bytes.length > 4096, "more than one chunk: " + bytes.length);
        // The texture name uses the first 8 bytes of the SHA-256 digest as 16 hex characters.
        String hash = HexFormat.of().formatHex(Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(bytes), 8));

        try (Host host = new Host(dir)) {
            int id = Npcs.summonEditing(host);
            host.run("click 392 89");
            SkinImport.Outcome outcome = SkinImport.send(id, png.toString());
            // A refused file makes sent() false, and its message becomes the failure text.
            assertTrue(outcome.sent(), outcome.message().getString());
            // One tick lets the server take in the chunks and answer before the texture is read.
            List<String> got = host.run("tick");
            assertTrue(got.contains("[chat Dev] [NPCDirector] Custom skin imported and applied (" + bytes.length + " bytes)"),
                    got.toString());
            assertEquals("texture=npcdirector:custom_skin/" + hash + " arms=wide pose=standing scale=1.0",
                    Npcs.drawn(host, id));
        }
    }
}
