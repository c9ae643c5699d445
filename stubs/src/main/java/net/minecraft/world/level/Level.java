/*
 * Stand-in for Minecraft's Level: a flat world (stone below y=64) with a few placed blocks, its
 * entities and the game time. Written from NPC Director's calls, not Mojang's code.
 */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public static final int GROUND = 64;

    protected final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected long gameTime;

    /**
     * Always false here, while Minecraft's Level reports the side it runs on.
     */
    public boolean isClientSide() { return false; }

    public abstract net.minecraft.server.MinecraftServer getServer();

    public long getGameTime() { return gameTime; }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, pos.getY() < GROUND ? BlockState.STONE : BlockState.AIR);
    }

    public void setBlock(BlockPos pos, BlockState state) { blocks.put(pos, state); }

    /** The top of the highest collision box under (x, z) reachable from y (a step of 0.55 up). */
    public double floorBelow(double x, double y, double z) {
        int bx = (int) Math.floor(x), bz = (int) Math.floor(z);
        for (int by = (int) Math.floor(y + 0.55); by > y - 512; by--) {
            BlockPos pos = new BlockPos(bx, by, bz);
            double top = Double.NaN;
            for (AABB box : getBlockState(pos).getCollisionShape(this, pos).toAabbs()) {
                if (by + box.maxY <= y + 0.55 && (Double.isNaN(top) || by + box.maxY > top)) top = by + box.maxY;
            }
            if (!Double.isNaN(top)) return top;
        }
        return y;
    }

    public Entity getEntity(int id) {
        for (Entity entity : entities) if (entity.getId() == id && !entity.isRemoved()) return entity;
        return null;
    }

    public List<Entity> getAllEntities() { return new ArrayList<>(entities); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area)) found.add(type.cast(entity));
        }
        return found;
    }

    /** Played for the players nearby: the launcher prints it. */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        // The except, position and source arguments are ignored, while Minecraft plays the sound
        // only near the position and skips except.
        Main.print("[sound " + BuiltInRegistries.SOUND_EVENT.getKey(sound) + " " + volume + " " + pitch + "]");
    }
}
