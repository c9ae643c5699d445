/*
 * Plain stand-in for Minecraft's client launcher and Fabric's loader (not Mojang's or Fabric's
 * code). It reads fabric.mod.json from the classpath and calls the mod's "main" and "client"
 * entrypoints, starts the integrated server on a run folder (--dir, default run/), joins the
 * player Dev (operator level 4, creative) with the client attached, and then reads one line at a
 * time from standard input, as DESIGN.md's table of verbs says. End of input is "quit".
 */
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public final class Main {
    /** Where everything the host shows goes (tests point it elsewhere). */
    public static PrintStream out = System.out;
    private static boolean modsInitialized;

    private final MinecraftServer server;
    private final ServerPlayer dev;
    private final Map<String, ServerPlayer> others = new HashMap<>();
    /** Real time per tick; 50 ms is 20 ticks per second. */
    public long tickMillis = 50;

    public static void print(String line) { out.println(line); }

    /** Starts the mod (once per process), the server on the run folder, and joins Dev. */
    public Main(Path runFolder) {
        FabricLoader.getInstance().setGameDir(runFolder);
        if (!modsInitialized) {
            modsInitialized = true;
            runEntrypoints("main");
            runEntrypoints("client");
        }
        server = new MinecraftServer(runFolder);
        server.start();
        dev = server.join("Dev", 4, true, true);
        Minecraft.getInstance().player = dev;
        drain();
    }

    public static void main(String[] args) throws IOException {
        Path dir = Path.of("run");
        // Only --dir is read, and only when a value follows it. Minecraft's own client launcher
        // takes its game folder from --gameDir, among many other options.
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--dir")) dir = Path.of(args[i + 1]);
        Main main = new Main(dir);
        print("[ready] " + dir.toAbsolutePath());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            if (!main.handle(line)) return;
        }
        main.handle("quit");
    }

    private static void runEntrypoints(String kind) {
        try {
            Enumeration<URL> files = Main.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
                    if (entrypoints == null || !entrypoints.has(kind)) continue;
                    for (JsonElement name : entrypoints.getAsJsonArray(kind)) {
                        // Each entry must be a plain class name, built with its no-argument
                        // constructor. Fabric's default adapter also accepts Class::member entries
                        // and object entries that name an adapter, which this loop does not
                        // handle.
                        Object entrypoint = Class.forName(name.getAsString()).getDeclaredConstructor().newInstance();
                        if (entrypoint instanceof ModInitializer mod) mod.onInitialize();
                        if (entrypoint instanceof ClientModInitializer mod) mod.onInitializeClient();
                    }
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not start the " + kind + " entrypoints", e);
        }
    }

    /** Runs both sides' queued tasks until neither has any left. */
    private void drain() {
        Minecraft client = Minecraft.getInstance();
        while (server.runTasks() | client.runTasks()) {
            // tasks may queue more tasks on the other side
        }
    }

    /** Does one line; false once the server has stopped. */
    public boolean handle(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) return true;
        try {
            boolean going = handle(dev, trimmed);
            drain();
            return going;
        } catch (RuntimeException | IOException e) {
            print("[error] " + e);
            return true;
        }
    }

    private boolean handle(ServerPlayer player, String line) throws IOException {
        String[] words = line.split(" ");
        Minecraft client = Minecraft.getInstance();
        Screen screen = client.gui.screen();
        switch (words[0]) {
            case "quit" -> {
                if (screen != null) client.setScreenAndShow(null);
                server.stop();
                print("[stopped]");
                return false;
            }
            case "as" -> {
                String name = words[1];
                ServerPlayer other = others.computeIfAbsent(name, n -> server.join(n, 0, false, false));
                return handle(other, line.substring(line.indexOf(name) + name.length()).trim());
            }
            case "leave" -> {
                ServerPlayer other = others.remove(words[1]);
                if (other != null) server.leave(other);
            }
            case "tp" -> {
                player.snapTo(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        words.length > 5 ? Float.parseFloat(words[4]) : player.getYRot(),
                        words.length > 5 ? Float.parseFloat(words[5]) : player.getXRot());
            }
            case "hold" -> {
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.tryParse(words[1]));
                player.setItemSlot(EquipmentSlot.MAINHAND, item == null ? ItemStack.EMPTY : new ItemStack(item));
            }
            case "use", "sneak-use" -> {
                if (server.overworld().getEntity(Integer.parseInt(words[1])) instanceof Mob mob) {
                    player.setShiftKeyDown(words[0].equals("sneak-use"));
                    print("[use] " + mob.interact(player, InteractionHand.MAIN_HAND));
                    player.setShiftKeyDown(false);
                } else {
                    print("[use] nothing to use");
                }
            }
            case "hurt" -> {
                if (server.overworld().getEntity(Integer.parseInt(words[1])) instanceof LivingEntity target) {
                    DamageSource source = switch (words[3]) {
                        case "zombie" -> new DamageSource(DamageSource.Type.MOB_ATTACK,
                                EntityType.ZOMBIE.create(server.overworld(), EntitySpawnReason.COMMAND));
                        case "player" -> new DamageSource(DamageSource.Type.PLAYER_ATTACK, player);
                        default -> new DamageSource(DamageSource.Type.OUT_OF_WORLD, null);
                    };
                    boolean hurt = target.hurtServer(server.overworld(), source, Float.parseFloat(words[2]));
                    print("[hurt] " + hurt + " health=" + target.getHealth());
                }
            }
            case "block" -> server.overworld().setBlock(new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                    Integer.parseInt(words[3])), BlockState.valueOf(words[4].toUpperCase(Locale.ROOT)));
            case "tick" -> {
                int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < count; i++) {
                    long start = System.currentTimeMillis();
                    server.tick();
                    drain();
                    if (client.gui.screen() != null) client.gui.screen().tick();
                    drain();
                    long rest = tickMillis - (System.currentTimeMillis() - start);
                    if (rest > 0) sleep(rest);
                }
            }
            case "entities" -> {
                for (Entity entity : server.overworld().getAllEntities()) {
                    if (entity.isRemoved()) continue;
                    EntityRenderer<Entity, ?> renderer = EntityRendererRegistry.renderer(entity);
                    print(String.format(Locale.ROOT, "[entity] %d %s \"%s\" %.2f %.2f %.2f%s", entity.getId(),
                            EntityType.getKey(entity.getType()), entity.getName().getString(), entity.getX(), entity.getY(),
                            entity.getZ(), renderer == null ? "" : " " + renderer.describe(entity)));
                }
            }
            case "screen" -> {
                if (screen == null) print("[screen] none");
                else screen.describe().forEach(widget -> print("[widget] " + widget));
            }
            case "click" -> screen.click(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
            case "scroll" -> screen.scroll(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            case "type" -> screen.type(line.substring(line.indexOf(' ') + 1));
            case "key" -> screen.key(words[1]);
            case "shot" -> {
                int x = words.length > 3 ? Integer.parseInt(words[2]) : -1;
                int y = words.length > 3 ? Integer.parseInt(words[3]) : -1;
                ImageIO.write(screen.shot(x, y), "png", Path.of(words[1]).toFile());
                print("[shot] " + words[1]);
            }
            default -> {
                if (line.startsWith("/")) {
                    server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
                } else {
                    print("[error] unknown verb: " + words[0]);
                }
            }
        }
        return true;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
