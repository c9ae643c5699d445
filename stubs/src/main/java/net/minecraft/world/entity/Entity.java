/*
 * Stand-in for Minecraft's Entity: position, rotation, motion with simple gravity, synced data,
 * custom name, bounding box, saving through ValueOutput/ValueInput. Written from NPC Director's
 * calls, not Mojang's code.
 */
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId = 1;

    private final EntityType<?> type;
    private final Level level;
    private final int id = nextId++;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private boolean noGravity;
    private boolean removed;
    private Component customName;
    private boolean customNameVisible;
    private AABB boundingBox;
    protected final SynchedEntityData entityData;
    public int tickCount;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        this.boundingBox = makeBoundingBox();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    public EntityType<?> getType() { return type; }

    /**
     * Generic so that, compiled as Java 17, the mod's "player.level() instanceof ServerLevel level"
     * (legal from Java 21 on, where ServerPlayer.level() is a ServerLevel) still compiles, while a
     * ServerLevel is still handed where one is expected.
     */
    @SuppressWarnings("unchecked")
    public <L extends Level> L level() { return (L) level; }

    public int getId() { return id; }

    public UUID getUUID() { return uuid; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.boundingBox = makeBoundingBox();
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** The stand-in's movement keeps no momentum, so there is nothing to set. */
    public void setDeltaMovement(double dx, double dy, double dz) {
    }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    public boolean isRemoved() { return removed; }

    public boolean isAlive() { return !removed; }

    public void discard() { removed = true; }

    /**
     * Passenger, shift-key and spectator checks give fixed answers here, where Minecraft reads the
     * vehicle and the entity's flags.
     */
    public boolean isPassenger() { return false; }

    public boolean isPushable() { return true; }

    public boolean isShiftKeyDown() { return false; }

    public boolean isSpectator() { return false; }

    public void setCustomName(Component name) { this.customName = name; }

    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }

    public Component getName() {
        return customName != null ? customName : Component.literal(type.toShortString());
    }

    /** Width and height of this entity, before scaling. */
    protected EntityDimensions getDimensions() { return type.getDimensions(); }

    protected float getDimensionScale() { return 1.0F; }

    public void refreshDimensions() { boundingBox = makeBoundingBox(); }

    private AABB makeBoundingBox() {
        EntityDimensions d = getDimensions();
        // entityData is still null while the constructor runs.
        float scale = entityData == null ? 1.0F : getDimensionScale();
        double w = d.width() * scale / 2, h = d.height() * scale;
        return new AABB(x - w, y, z - w, x + w, y + h, z + w);
    }

    public AABB getBoundingBox() { return boundingBox; }

    public Vec3 getEyePosition() {
        // Eye height is fixed at 0.9 of the box height here; Minecraft takes it from the entity's
        // dimensions.
        return new Vec3(x, y + (boundingBox.maxY - boundingBox.minY) * 0.9, z);
    }

    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }

    public double distanceToSqr(double ox, double oy, double oz) { return position().distanceToSqr(ox, oy, oz); }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    /**
     * Unlike Minecraft, where falling goes through the motion vector, this tick drops the entity
     * at most 0.4 blocks per tick straight to the floor below, unless noGravity is set.
     */
    public void tick() {
        tickCount++;
        if (!noGravity) {
            double floor = level.floorBelow(x, y, z);
            if (y > floor) setPos(x, Math.max(floor, y - 0.4), z);
        }
    }

    /** Writes the entity: type, identity, position, name and its own data. */
    public void save(ValueOutput output) {
        output.putString("id", EntityType.getKey(type).toString());
        output.putString("UUID", uuid.toString());
        // Pos is written as one space-separated string; Minecraft saves it as a list of three
        // doubles.
        output.putString("Pos", x + " " + y + " " + z);
        output.putFloat("Yaw", yRot);
        output.putFloat("Pitch", xRot);
        output.putBoolean("NoGravity", noGravity);
        if (customName != null) output.putString("CustomName", ComponentSerialization.toJson(customName).toString());
        output.putBoolean("CustomNameVisible", customNameVisible);
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        try {
            uuid = UUID.fromString(input.getStringOr("UUID", ""));
        } catch (IllegalArgumentException keepRandom) {
            // a new identity
        }
        String[] pos = input.getStringOr("Pos", "0 64 0").split(" ");
        snapTo(Double.parseDouble(pos[0]), Double.parseDouble(pos[1]), Double.parseDouble(pos[2]),
                input.getFloatOr("Yaw", 0), input.getFloatOr("Pitch", 0));
        noGravity = input.getBooleanOr("NoGravity", false);
        String name = input.getStringOr("CustomName", "");
        customName = name.isEmpty() ? null : ComponentSerialization.fromJson(com.google.gson.JsonParser.parseString(name));
        customNameVisible = input.getBooleanOr("CustomNameVisible", false);
        readAdditionalSaveData(input);
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }
}
