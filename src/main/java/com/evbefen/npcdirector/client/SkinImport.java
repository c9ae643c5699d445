package com.evbefen.npcdirector.client;

import com.evbefen.npcdirector.network.ImportSkinPayload;
import com.evbefen.npcdirector.skin.SkinPng;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.lwjgl.sdl.SDLDialog;
import org.lwjgl.sdl.SDL_DialogFileCallback;
import org.lwjgl.sdl.SDL_DialogFileFilter;
import org.lwjgl.system.MemoryUtil;

/**
 * Picks a PNG with the OS-native open dialog and sends it to the server in chunks, after checking
 * it with {@link SkinPng#check}.
 */
public final class SkinImport {

    /**
     * sent is true only when every chunk was handed to ClientNet. message is the translated text
     * to show the player in either case.
     */
    public record Outcome(boolean sent, Component message) {
    }

    /** The SDL callback stub, kept here so the GC knows it is in use. */
    private static SDL_DialogFileCallback activeCallback;

    private SkinImport() {
    }

    /** Shows the OS-native open dialog; {@code after} receives the chosen path, or null. */
    public static void pickAsync(final Runnable before, final Consumer<String> after) {
        // Both labels are resolved before the dialog opens, because the callback below may run on
        // another thread.
        final String title = ClientLang.tr("npcdirector.gui.skin_import.dialog").getString();
        final String filterName = ClientLang.tr("npcdirector.gui.skin_import.filter").getString();

        // before runs on the calling thread ahead of the dialog. after runs later on the client
        // thread.
        before.run();

        final Minecraft client = Minecraft.getInstance();
        try {
            // A single filter that only allows the png extension. SDL reads it until it calls back,
            // so it lives on the heap and the callback frees it.
            final ByteBuffer name = MemoryUtil.memUTF8(filterName);
            final ByteBuffer pattern = MemoryUtil.memUTF8("png");
            final SDL_DialogFileFilter.Buffer filters = SDL_DialogFileFilter.malloc(1);
            filters.get(0).set(name, pattern);

            // The stub is held in a static field so it is not collected while the native dialog is
            // still open. Only the most recent stub is held.
            activeCallback = SDL_DialogFileCallback.create((userdata, filelist, filter) -> {
                String chosen = null;
                // A NULL list signals a dialog error, and a NULL first entry means the user
                // cancelled. In both cases after receives null.
                if (filelist != MemoryUtil.NULL) {
                    long first = MemoryUtil.memGetAddress(filelist);
                    if (first != MemoryUtil.NULL) {
                        chosen = MemoryUtil.memUTF8(first);
                    }
                }
                final String result = chosen;
                filters.free();
                MemoryUtil.memFree(name);
                MemoryUtil.memFree(pattern);

                // The callback fires on SDL's thread; everything else wants the render thread.
                client.execute(() -> after.accept(result));
            });
            // allowMany=false: this method imports exactly one file.
            SDLDialog.SDL_ShowOpenFileDialog(activeCallback, 0L, 0L, filters, (CharSequence) null, false);
        } catch (Throwable failure) {
            // Any failure while setting up the dialog reaches after as null, the same as a cancel.
            client.execute(() -> after.accept(null));
        }
    }

    /**
     * Builds a failed Outcome with the translated message for key.
     */
    private static Outcome refused(final String key, final Object... parameters) {
        return new Outcome(false, ClientLang.tr(key, parameters));
    }

    /** Reads the chosen file and sends it in small chunks. */
    public static Outcome send(final int npcEntityId, final String chosen) {
        final Path file;
        final byte[] data;
        try {
            // A malformed path throws a RuntimeException. It is reported as unreadable, like an
            // IOException.
            file = Path.of(chosen);
            // The file size is checked before reading, so a large file is never loaded into
            // memory. SkinPng.check still runs on the bytes afterwards.
            if (Files.size(file) > SkinPng.MAX_BYTES) {
                return refused("npcdirector.gui.skin_import.too_big");
            }
            data = Files.readAllBytes(file);
        } catch (IOException | RuntimeException unreadable) {
            return refused("npcdirector.gui.skin_import.unreadable");
        }

        final SkinPng.Problem problem = SkinPng.check(data);
        if (problem == SkinPng.Problem.TOO_BIG) {
            return refused("npcdirector.gui.skin_import.too_big");
        }
        if (problem == SkinPng.Problem.DIMENSIONS) {
            return refused("npcdirector.gui.skin_import.bad_size");
        }
        // Any other problem, as well as an unrecognised one, is reported as not a PNG.
        if (problem != SkinPng.Problem.NONE) {
            return refused("npcdirector.gui.skin_import.not_png");
        }

        // A random id in [1, 2^20) ties the chunks of this upload together. Every chunk also
        // carries its index, the total count and the full length.
        final int uploadId = ThreadLocalRandom.current().nextInt(1, 1 << 20);
        // Ceiling division. For example, 10000 bytes gives 3 chunks of 4096, 4096 and 1808 bytes.
        // An empty file gives 0 chunks, so nothing is sent.
        final int total = (data.length + ImportSkinPayload.MAX_CHUNK - 1) / ImportSkinPayload.MAX_CHUNK;
        for (int i = 0; i < total; i++) {
            final int from = i * ImportSkinPayload.MAX_CHUNK;
            final int to = Math.min(data.length, from + ImportSkinPayload.MAX_CHUNK);
            ClientNet.send(new ImportSkinPayload(npcEntityId, uploadId, i, total, data.length,
                    Arrays.copyOfRange(data, from, to)));
        }
        return new Outcome(true, ClientLang.tr("npcdirector.gui.skin_import.sent", file.getFileName().toString()));
    }
}
