/*
 * Stand-in for Minecraft's Mob: goals, navigation, persistence, equipment saving and interaction.
 * Written from NPC Director's calls, not Mojang's code.
 */
package net.minecraft.world.entity;

import java.util.Random;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    private final Random random = new Random();
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.MOVEMENT_SPEED).add(Attributes.FOLLOW_RANGE);
    }

    protected void registerGoals() {
    }

    public PathNavigation getNavigation() { return navigation; }

    public Random getRandom() { return random; }

    public void setPersistenceRequired() { persistenceRequired = true; }

    /**
     * Drop chances are not kept in this stub.
     */
    public void setDropChance(EquipmentSlot slot, float chance) {
    }

    /**
     * Returns the data unchanged, unlike Minecraft, which also rolls per-spawn traits here.
     */
    public SpawnGroupData finalizeSpawn(ServerLevel level, DifficultyInstance difficulty, EntitySpawnReason reason,
                                        SpawnGroupData data) {
        return data;
    }

    /** A player's right click on this mob. */
    public InteractionResult interact(Player player, InteractionHand hand) { return mobInteract(player, hand); }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** Turns the head (and body) towards the entity. */
    public void lookAt(Entity target) {
        // Only the yaw is set, and at once, unlike Minecraft's lookAt, which turns by limited
        // steps and also sets pitch.
        double dx = target.getX() - getX(), dz = target.getZ() - getZ();
        setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level() instanceof ServerLevel) {
            goalSelector.tick();
            navigation.tick();
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("PersistenceRequired", persistenceRequired);
        ValueOutput equipment = output.child("equipment");
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            // Only the item id is saved, so counts and other stack data are lost, unlike
            // Minecraft's full stacks.
            if (!stack.isEmpty()) equipment.putString(slot.name().toLowerCase(), BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        persistenceRequired = input.getBooleanOr("PersistenceRequired", false);
        input.child("equipment").ifPresent(equipment -> {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                Identifier id = Identifier.tryParse(equipment.getStringOr(slot.name().toLowerCase(), ""));
                Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
                if (item != null) setItemSlot(slot, new ItemStack(item));
            }
        });
    }
}
