/*
 * Stand-in for the Fabric loader's FabricLoader: the launcher sets the run folder, whose config/
 * is the config directory. Written from NPC Director's calls, not Fabric's code.
 */
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of("run");

    public static FabricLoader getInstance() { return INSTANCE; }

    public void setGameDir(Path gameDir) { this.gameDir = gameDir; }

    public Path getConfigDir() { return gameDir.resolve("config"); }
}
