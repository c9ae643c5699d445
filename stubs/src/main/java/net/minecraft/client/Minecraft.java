/*
 * Stand-in for Minecraft's client (not Mojang's code): one client in the launcher's process, with a
 * task queue, the open screen, the player, classpath resources and skin/texture managers that only
 * record what they are given. Written from NPC Director's calls.
 */
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;

public class Minecraft {
    private static Minecraft instance;

    /** GUI-scaled size of the window. */
    public int guiWidth = 480;
    public int guiHeight = 270;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** The client's share of the HUD: only the open screen. */
    public static final class Gui {
        Screen screen;

        public Screen screen() { return screen; }
    }

    /** Runs the task on the client's turn (see runTasks). */
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    public void runTasks() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) return;
            task.run();
        }
    }

    /** Closes the open screen (removed) and opens the new one (init), or none for null. */
    public void setScreenAndShow(Screen screen) {
        Screen old = gui.screen;
        gui.screen = screen;
        if (old != null) {
            old.removed();
            System.out.println("[screen closed] " + old.getClass().getSimpleName());
        }
        if (screen != null) {
            screen.init(this, guiWidth, guiHeight);
            System.out.println("[screen opened] " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
        }
    }
}
