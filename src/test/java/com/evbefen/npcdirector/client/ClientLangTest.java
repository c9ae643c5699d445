package com.evbefen.npcdirector.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** How ClientLang fills a fixed-language pattern: %s in turn, %N$s by number, %% as a percent sign. */
class ClientLangTest {

    /** ClientLang's own pattern filler (private: the lang files have no %N$s or %% to reach it through tr). */
    private static String format(String pattern, Object... args) throws Exception {
        // The private method is looked up by its exact parameter list (String, Object[]), so
        // changing that signature makes this throw NoSuchMethodException rather than fail an
        // assertion.
        Method format = ClientLang.class.getDeclaredMethod("format", String.class, Object[].class);
        format.setAccessible(true);
        return ((Component) format.invoke(null, pattern, args)).getString();
    }

    @Test
    void placeholdersFillInTurnByNumberAndEscape(@TempDir Path dir) throws Exception {
        FabricLoader.getInstance().setGameDir(dir);
        ClientLang.set(2);
        assertEquals("[NPCDirector] Path p1 assigned to 3 NPCs within 16 blocks",
                ClientLang.tr("npcdirector.gui.path_assigned_all", "p1", 3, 16).getString());
        assertEquals("b before a", format("%2$s before %1$s", "a", "b"));
        // A numbered placeholder does not advance the in-turn counter, so the plain %s after %2$s
        // still takes the first argument, "a".
        assertEquals("b, then a", format("%2$s, then %s", "a", "b"));
        assertEquals("100% of a", format("100%% of %s", "a"));
        // With one argument, %3$s (past the end) and %0$s (below 1) both come out empty, and the
        // plain %s still takes "a".
        assertEquals("[] a", format("[%3$s%0$s] %s", "a"));
    }
}
