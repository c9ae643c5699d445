/*
 * Stand-in for Minecraft's client (not Mojang's code): one client in the launcher's process, with a
 * task queue, the open screen, the player, classpath resources and skin/texture managers that only
 * record what they are given. Written from NPC Director's calls.
 */
package net.minecraft.client;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.server.packs.resources.PackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static Minecraft instance;

    /** GUI-scaled size of the window. */
    public int guiWidth = 480;
    public int guiHeight = 270;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    /** The launcher's own player (in this one-process stand-in, the server's entity itself). */
    public Player player;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ResourceManager resourceManager = new PackResourceManager("assets", List.of());
    private final SkinManager skinManager = new SkinManager();
    private final TextureManager textureManager = new TextureManager();

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** The client's share of the HUD: only the open screen. */
    public static final class Gui {
        Screen screen;

        public Screen screen() { return screen; }
    }

    public ResourceManager getResourceManager() { return resourceManager; }

    public SkinManager getSkinManager() { return skinManager; }

    public TextureManager getTextureManager() { return textureManager; }

    /** Queues the task for the client's thread (any thread may call this). */
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued tasks; true if there were any. */
    public boolean runTasks() {
        boolean ran = false;
        for (Runnable task; (task = tasks.poll()) != null; ran = true) task.run();
        return ran;
    }

    /** Closes the open screen (removed) and opens the new one (init), or none for null. */
    public void setScreenAndShow(Screen screen) {
        Screen old = gui.screen;
        gui.screen = screen;
        if (old != null) {
            old.removed();
            Main.print("[screen closed] " + old.getClass().getSimpleName());
        }
        if (screen != null) {
            screen.init(this, guiWidth, guiHeight);
            Main.print("[screen opened] " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
        }
    }
}
