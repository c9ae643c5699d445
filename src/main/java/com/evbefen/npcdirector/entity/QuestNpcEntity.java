/*
 * Runs a quest NPC mob whose behaviour comes from an NpcProfile that setProfile or save loading
 * replaces, while syncFromProfile copies skin, scale, arm model and sitting into synced entity
 * data for clients to render. On the server, an interaction sends sneaking editors to AdminService
 * and otherwise opens a dialogue node and sends it over the network. Ticks snap a sitting NPC to
 * its seat every 4 ticks, run one deferred skin check, and greet nearby players every 10 ticks.
 * Skin lookups are asynchronous, and a counter shared by resolveSkin, clearSkin and setCustomSkin
 * drops stale results. The AI goals re-read the profile and the edit hold each time they are asked
 * to start or continue.
 */
package com.evbefen.npcdirector.entity;

import com.evbefen.npcdirector.admin.AdminService;
import com.evbefen.npcdirector.data.NpcProfile;
import com.evbefen.npcdirector.data.QuestRelevance;
import com.evbefen.npcdirector.dialogue.DialogueInteractionHandler;
import com.evbefen.npcdirector.dialogue.DialogueNode;
import com.evbefen.npcdirector.network.NetworkingInit;
import com.evbefen.npcdirector.output.OutputService;
import com.evbefen.npcdirector.skin.CustomSkinService;
import com.evbefen.npcdirector.skin.SkinResolver;
import com.evbefen.npcdirector.util.DebugLog;
import com.evbefen.npcdirector.util.Validate;
import com.evbefen.npcdirector.waypoint.NpcPatrolGoal;

import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * NPC de quests: skin, cosmética (escala, brazos), estado (sentado, sonido,
 * invulnerable), mirar al jugador, patrulla, diálogo y saludo. La textura
 * resuelta va en synced data para que la rendericen los clientes.
 */
public class QuestNpcEntity extends PathfinderMob {

    /**
     * Per-player greeting cooldown used by greetTick. A player greeted at game time 1000 who
     * leaves and comes back is not greeted again before time 1400, and at the first check after
     * 1400 the entry is pruned.
     */
    public static final long GREET_COOLDOWN_TICKS = 400L;

    /**
     * Slots de equipo en orden fijo; EQUIP_NAMES da el nombre de cada uno.
     */
    public static final EquipmentSlot[] EQUIP_SLOTS = {
        EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND,
        EquipmentSlot.HEAD, EquipmentSlot.CHEST,
        EquipmentSlot.LEGS, EquipmentSlot.FEET
    };
    /**
     * Same index as EQUIP_SLOTS, so index 2 pairs HEAD with "head".
     */
    public static final String[] EQUIP_NAMES = {
        "mainhand", "offhand", "head", "chest", "legs", "feet"
    };

    /**
     * In this class these synced values are written only by syncFromProfile, and their defaults
     * are set in defineSynchedData.
     */
    private static final EntityDataAccessor<String> SKIN_NAME =
        SynchedEntityData.defineId(QuestNpcEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> SKIN_TEXTURE =
        SynchedEntityData.defineId(QuestNpcEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> SKIN_UUID =
        SynchedEntityData.defineId(QuestNpcEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> SKIN_PNG_HASH =
        SynchedEntityData.defineId(QuestNpcEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Float> SCALE =
        SynchedEntityData.defineId(QuestNpcEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> ARM_MODEL =
        SynchedEntityData.defineId(QuestNpcEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> SITTING =
        SynchedEntityData.defineId(QuestNpcEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Current profile. setProfile and readAdditionalSaveData replace the whole object rather than
     * editing it, so a pending skin callback compares skin names instead of object identity.
     */
    private NpcProfile profile = new NpcProfile();
    private int patrolIndex = 0;
    /**
     * Starts at -1, and loading also falls back to -1 when the saved key is absent.
     */
    private int patrolIdleTicks = -1;
    /**
     * Incremented by resolveSkin, clearSkin and setCustomSkin. A resolve callback applies its
     * result only if the value it captured is still current.
     */
    private int skinToken = 0;
    /**
     * False for each new instance, so the first server tick after spawning or loading runs exactly
     * one skin check.
     */
    private boolean skinChecked = false;
    /**
     * Set when syncFromProfile turns gravity off for sitting, so that standing up restores gravity
     * only if this class was the one that disabled it.
     */
    private boolean seatLock = false;
    /** Último tick de saludo por player y players dentro del radio en el último chequeo. */
    private final Map<UUID, Long> greetedAt = new HashMap<>();
    /**
     * Players found inside the greeting radius at the previous check, used to tell new arrivals
     * apart from players who stayed.
     */
    private final Set<UUID> inGreetRange = new HashSet<>();
    /** Tick hasta el que la IA queda en pausa por edición. */
    private long editHoldUntil;

    public QuestNpcEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Keeps the NPC from despawning naturally, and setProfile and loading set it again.
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Base attributes of 20 health, 0.25 movement speed and 16 blocks of follow range.
        return PathfinderMob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 20.0)
            .add(Attributes.MOVEMENT_SPEED, 0.25)
            .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Until syncFromProfile runs, clients see empty skin strings, scale 1, arm model 0 and not
        // sitting.
        builder.define(SKIN_NAME, "");
        builder.define(SKIN_TEXTURE, "");
        builder.define(SKIN_UUID, "");
        builder.define(SKIN_PNG_HASH, "");
        builder.define(SCALE, 1.0F);
        builder.define(ARM_MODEL, 0);
        builder.define(SITTING, Boolean.FALSE);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers have higher priority, so looking at a player ranks above patrol, patrol
        // ranks above random strolling, and random looking ranks last.
        this.goalSelector.addGoal(0, new NpcLookGoal(this));
        this.goalSelector.addGoal(1, new NpcPatrolGoal(this));
        this.goalSelector.addGoal(2, new NpcStrollGoal(this));
        this.goalSelector.addGoal(3, new RandomLookAroundGoal(this));
    }

    public int getPatrolIndex() { return this.patrolIndex; }

    public void setPatrolIndex(int patrolIndex) { this.patrolIndex = patrolIndex; }

    public int getPatrolIdleTicks() { return this.patrolIdleTicks; }

    public void setPatrolIdleTicks(int ticks) { this.patrolIdleTicks = ticks; }

    public String getSyncedSkinName() { return this.entityData.get(SKIN_NAME); }

    public String getSyncedSkinTexture() { return this.entityData.get(SKIN_TEXTURE); }

    public String getSyncedSkinUuid() { return this.entityData.get(SKIN_UUID); }

    public String getSyncedSkinPngHash() { return this.entityData.get(SKIN_PNG_HASH); }

    public int getSyncedArmModel() { return this.entityData.get(ARM_MODEL); }

    public boolean isSyncedSitting() { return this.entityData.get(SITTING); }

    public float getSyncedScale() {
        return this.entityData.get(SCALE);
    }

    /** La escala viene siempre del valor sincronizado del profile. */
    @Override
    protected float sanitizeScale(float scale) {
        // Ignores the requested scale and always returns the synced profile scale, so the body
        // size follows the profile.
        return this.entityData.get(SCALE);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (SCALE.equals(key)) {
            // Recomputes the bounding box on whichever side receives the new scale, so a scale
            // change from the profile resizes the hitbox.
            refreshDimensions();
        }
    }

    // Interaction

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (level().isClientSide()) {
            // The client only consumes the click, and all decisions are made on the server.
            return InteractionResult.CONSUME;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            // This check comes before the enabled check, so editors can still open a disabled NPC
            // by sneaking.
            if (serverPlayer.isShiftKeyDown()
                    && AdminService.canEdit(serverPlayer)) {

                AdminService.openFor(serverPlayer, this);
                return InteractionResult.SUCCESS;
            }
            // A disabled NPC swallows the click without opening any dialogue.
            if (!profile.isEnabled()) {
                return InteractionResult.SUCCESS;
            }
            DialogueNode node = DialogueInteractionHandler.open(serverPlayer, this);
            // The sound plays only when a node was opened, but sendNodeOrClose is called either
            // way, so a null node still reaches the client.
            if (node != null) {
                playOpenSound();
            }
            NetworkingInit.sendNodeOrClose(serverPlayer, node);
        }
        return InteractionResult.SUCCESS;
    }

    /** Sonido al abrir diálogo. Ignora ids vacíos/inválidos y volumen <= 0. */
    private void playOpenSound() {
        String id = profile.getSoundId();
        // Skips the sound when there is no id or the volume is zero or less, and an id that
        // Validate rejects is skipped just below.
        if (id == null || id.isEmpty() || profile.getSoundVolume() <= 0.0f) {
            return;
        }
        SoundEvent sound = Validate.soundEvent(id);
        if (sound == null) {
            return;
        }
        // A null player means nobody is excluded, so everyone in hearing range, including the
        // clicking player, hears the sound.
        level().playSound(null, getX(), getY(), getZ(), sound,
            SoundSource.NEUTRAL, profile.getSoundVolume(), profile.getSoundPitch());
    }

    // Combat/physics flags

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // When the profile makes the NPC untargetable by hostiles, damage whose causing entity is
        // an Enemy is refused outright, while all other sources go through normal handling.
        if (!profile.isTargetableByHostiles() && source.getEntity() instanceof Enemy) {
            return false;
        }
        return super.hurtServer(level, source, amount);
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Profile invulnerability blocks everything except damage types tagged
        // BYPASSES_INVULNERABILITY.
        if (profile.isInvulnerable() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return true;
        }
        return super.isInvulnerableTo(level, source);
    }

    @Override
    public boolean isPushable() {
        // A sitting NPC cannot be shoved off its seat.
        return !profile.isSitting() && super.isPushable();
    }

    // Ticks

    @Override
    public void tick() {
        super.tick();
        // Re-seats the NPC every 4 ticks on the server, unless it is riding something.
        if (!level().isClientSide() && profile.isSitting() && (this.tickCount % 4) == 0
            && !this.isPassenger()) {
            snapToSeat();
        }
        if (!level().isClientSide() && !skinChecked) {
            skinChecked = true;
            // A skin name with no texture is re-resolved once, for example after an earlier lookup
            // failed and cleared the texture but kept the name. The null notifier means nobody is
            // messaged.
            if (!profile.getSkinName().isEmpty() && profile.getSkinTexture().isEmpty()) {
                // Re-resolver la skin persistida que no tiene textura.
                resolveSkin(null);
            }
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Greets every 10 ticks, that is twice per second.
        if (!level().isClientSide() && (this.tickCount % 10) == 0) {
            greetTick();
        }
    }

    /**
     * Saludo por proximidad. Trigger de "entra al radio" con cooldown por
     * player (400 ticks = 20 s). Corre server-side.
     */
    private void greetTick() {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        String greeting = profile.getGreeting();
        // With no greeting or a disabled NPC, both maps are cleared, so once greeting is enabled
        // again nearby players count as new arrivals and no old cooldown applies.
        if (greeting.isEmpty() || !profile.isEnabled()) {
            inGreetRange.clear();
            greetedAt.clear();
            return;
        }
        double radius = profile.getGreetRange();
        // Compares squared distances, so with a range of 5 a player at squared distance 26 is out
        // of range and one at 25 is in range.
        double radiusSq = radius * radius;
        long now = serverLevel.getGameTime();
        Set<UUID> currentlyIn = new HashSet<>();
        for (ServerPlayer player : serverLevel.players()) {
            if (player.isSpectator() || !player.isAlive()) {
                continue;
            }
            if (player.distanceToSqr(this) > radiusSq) {
                continue;
            }
            UUID uuid = player.getUUID();
            currentlyIn.add(uuid);
            // Only the transition from outside to inside greets, so a player standing still nearby
            // is greeted once.
            if (inGreetRange.contains(uuid)) {
                continue;
            }
            // recien entro al radio. Respeta cooldown antes de repetir.
            Long last = greetedAt.get(uuid);
            // Example: with the last greeting at 1000, re-entering at 1300 gives 300 < 400 and is
            // skipped, while re-entering at 1400 is greeted.
            if (last != null && now - last < GREET_COOLDOWN_TICKS) {
                continue;
            }
            greetedAt.put(uuid, now);
            player.sendSystemMessage(greetingComponent(greeting));
            DebugLog.action(
                "saludo a " + player.getName().getString() + " npc=" + getId());
            OutputService.line(
                "[NPC " + getId() + "] saludo a " + player.getName().getString());
        }
        inGreetRange.clear();
        // Replaces the snapshot, so players who left drop out and their next entry counts as new.
        inGreetRange.addAll(currentlyIn);
        // Limpia entradas viejas de greetedAt que ya pasaron el cooldown
        // (evita que el map crezca indefinido con players transitorios).
        greetedAt.values().removeIf(t -> now - t > GREET_COOLDOWN_TICKS);
    }

    /** Saludo con el nombre del NPC coloreado para que se atribuya. */
    private Component greetingComponent(String greeting) {
        // An empty display name falls back to "NPC", the same fallback refreshName uses.
        String name = profile.getDisplayName().isEmpty() ? "NPC" : profile.getDisplayName();
        MutableComponent line = Component.literal("<" + name + "> ")
            .withStyle(Validate.format(profile.getNameColor()));
        return line.append(Component.literal(greeting));
    }

    // Profile

    public NpcProfile getProfile() {
        return profile;
    }

    public void setProfile(NpcProfile profile) {
        // refreshName runs here on every call, while loading calls it only when a name or badge
        // exists.
        this.profile = profile;
        this.setPersistenceRequired();
        refreshName();
        syncFromProfile();
    }

    /** Empuja los campos sincronizados después de cambios al profile. */
    public void syncFromProfile() {
        this.entityData.set(SKIN_NAME, profile.getSkinName());
        this.entityData.set(SKIN_TEXTURE, profile.getSkinTexture());
        this.entityData.set(SKIN_UUID, profile.getSkinUuid());
        this.entityData.set(SKIN_PNG_HASH, profile.getSkinPngHash());
        this.entityData.set(SCALE, profile.getScale());
        this.entityData.set(ARM_MODEL, profile.getArmModel());
        boolean sitting = profile.isSitting();
        this.entityData.set(SITTING, sitting);
        // Gravity goes off at once when sitting, so the NPC does not fall before the next 4-tick
        // snap corrects its height.
        if (sitting) {
            // Sit al instante: sin gravedad hasta que corra el snap periódico.
            seatLock = true;
            this.setNoGravity(true);
        } else if (seatLock) {
            seatLock = false;
            this.setNoGravity(false);
        }
        // Cancela el camino pendiente al parar o sentar.
        if ((sitting || !profile.isEnabled()) && !level().isClientSide()) {
            // Stops the current path on the server when the NPC sits down or is disabled, because
            // the goals alone would only refuse new work.
            this.getNavigation().stop();
        }
        // Also runs on the server, so the hitbox follows a new scale without waiting for the
        // synced data to come back.
        refreshDimensions();
    }

    /**
     * Server-only. Resuelve profile.skinName y guarda textura y uuid en el
     * synced data. Si falla, deja la textura vacía y avisa por notify. El
     * token descarta resultados viejos cuando el skinName cambia seguido.
     */
    public void resolveSkin(Consumer<Component> notify) {
        // Calls on the client side do nothing.
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        String requested = profile.getSkinName();
        if (requested.isEmpty()) {
            return;
        }
        // Captures a fresh token. Another resolve, clearSkin or setCustomSkin before the callback
        // runs makes this result stale.
        int token = ++skinToken;
        SkinResolver.resolve(serverLevel.getServer(), requested, result -> {
            // Ignores the result if the NPC was removed, if a newer request or a skin change
            // happened, or if the profile's skin name no longer matches what was requested.
            if (isRemoved() || token != skinToken || !requested.equals(profile.getSkinName())) {
                return;
            }
            if (result.status() == SkinResolver.Status.OK) {
                profile.setSkinTexture(result.texture());
                profile.setSkinUuid(result.uuid());
                // The returned name is adopted only if it passes validation, otherwise the
                // requested name stays.
                if (Validate.validSkinName(result.name())) {
                    // Adopta el nombre devuelto por el resolver.
                    profile.setSkinName(result.name());
                }
                // Pushes texture and uuid to clients. Without this step the resolved skin would
                // stay on the server only.
                syncFromProfile();
                DebugLog.action(
                    "skin resuelta " + requested + " npc=" + getId());
                OutputService.line(
                    "[NPC " + getId() + "] skin resuelta " + requested);
                if (notify != null) {
                    notify.accept(Component.translatableWithFallback(
                        "npcdirector.skin.applied", "[NPCDirector] Skin of %s applied",
                        profile.getSkinName()));
                }
            } else {
                // A failure clears texture and uuid but keeps skinName, so a later reload triggers
                // another lookup through the first-tick check.
                profile.setSkinTexture("");
                profile.setSkinUuid("");
                syncFromProfile();
                String key;
                // NOT_FOUND, NO_TEXTURE, RATE_LIMITED and NETWORK each get their own message key,
                // and every other status uses the generic error key.
                switch (result.status()) {
                    case NOT_FOUND -> key = "npcdirector.skin.not_found";
                    case NO_TEXTURE -> key = "npcdirector.skin.no_texture";
                    case RATE_LIMITED -> key = "npcdirector.skin.rate_limited";
                    case NETWORK -> key = "npcdirector.skin.network";
                    default -> key = "npcdirector.skin.error";
                }
                DebugLog.warn(
                    "skin " + requested + " fallo " + result.status() + " " + result.detail());
                OutputService.line(
                    "[NPC " + getId() + "] skin " + requested + " fallo " + result.status());
                if (notify != null) {
                    // The message gets the requested name and the resolver's detail as its two
                    // arguments.
                    notify.accept(Component.translatable(key, requested, result.detail()));
                }
            }
        });
    }

    /** Borra cualquier skin (por nombre o PNG) y vuelve al default. */
    public void clearSkin() {
        // Bumping the token makes any pending resolve callback discard its result instead of
        // restoring the old skin.
        skinToken++;
        profile.setSkinName("");
        profile.setSkinTexture("");
        profile.setSkinUuid("");
        profile.setSkinPng("");
        syncFromProfile();
    }

    /**
     * Aplica una PNG subida: la guarda en base64 en el profile y la manda a
     * los trackers.
     */
    public void setCustomSkin(byte[] png) {
        skinToken++;
        profile.setSkinName("");
        profile.setSkinTexture("");
        profile.setSkinUuid("");
        // The PNG is kept in the profile as Base64. It is not part of the synced data, so
        // CustomSkinService sends it to tracking clients separately.
        profile.setSkinPng(Base64.getEncoder().encodeToString(png));
        syncFromProfile();
        CustomSkinService.sendToTrackers(this);
    }

    /**
     * Clava al NPC sentado sobre la superficie bajo sus pies, incluidas las
     * de menos de un bloque (alfombra, losa bottom). Sin superficie vuelve a
     * la gravedad.
     */
    private void snapToSeat() {
        double floorY = SeatHelper.surface(level(), getX(), getY(), getZ());
        // With no surface within the search window, gravity is turned back on so the NPC falls
        // instead of floating.
        if (Double.isNaN(floorY)) {
            this.setNoGravity(false);
            return;
        }
        this.setNoGravity(true);
        // The 0.002 tolerance avoids resetting the position every 4 ticks for tiny differences.
        // When a snap does happen, motion is zeroed so leftover velocity cannot lift the NPC off
        // again.
        if (Math.abs(getY() - floorY) > 0.002) {
            this.setPos(getX(), floorY, getZ());
            this.setDeltaMovement(0.0, 0.0, 0.0);
        }
    }

    // Equip / Naming

    /** ID de registry del item en un slot, o "" si vacío. */
    public String equipId(EquipmentSlot slot) {
        ItemStack stack = this.getItemBySlot(slot);
        if (stack.isEmpty()) {
            return "";
        }
        // Returns the registry key as text, for example "minecraft:diamond_sword".
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    public void setEquip(EquipmentSlot slot, ItemStack stack) {
        this.setItemSlot(slot, stack);
        // No dejar que las cosas equipadas drop al morir.
        this.setDropChance(slot, 0.0f);
    }

    public void refreshName() {
        // The badge marks quest relevance: MAIN gets a star, INDIRECT gets a diamond, and every
        // other value gets none.
        String badge = switch (profile.getQuestRelevance()) {
            case MAIN -> "★ ";
            case INDIRECT -> "◆ ";
            default -> "";
        };
        String base = profile.getDisplayName();
        // With no name and no badge, the custom name is removed and hidden.
        if (base.isEmpty() && badge.isEmpty()) {
            this.setCustomName(null);
            this.setCustomNameVisible(false);
            return;
        }
        MutableComponent name =
            Component.literal(badge + (base.isEmpty() ? "NPC" : base))
                .withStyle(Validate.format(profile.getNameColor()));
        this.setCustomName(name);
        // Name visibility follows the profile's flag, and the colour comes from the profile's name
        // colour.
        this.setCustomNameVisible(profile.isNameVisible());
    }

    // Save/Load

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // The profile is saved under its own "NpcProfile" child next to the two patrol counters.
        profile.write(output.child("NpcProfile"));
        output.putInt("PatrolIndex", patrolIndex);
        output.putInt("PatrolIdleTicks", patrolIdleTicks);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // If the child is missing, the default profile is kept and nothing is synced here.
        input.child("NpcProfile").ifPresent(data -> {
            profile = NpcProfile.read(data);
            setPersistenceRequired();
            // The custom name is rebuilt only when there is a display name or a relevance badge,
            // and otherwise it is not touched here.
            if (!profile.getDisplayName().isEmpty()
                || profile.getQuestRelevance() != QuestRelevance.NONE) {
                refreshName();
            }
            // Syncing after loading sends the saved skin, scale and sitting state to clients and
            // applies the gravity and dimension changes.
            syncFromProfile();
        });
        patrolIndex = input.getIntOr("PatrolIndex", 0);
        patrolIdleTicks = input.getIntOr("PatrolIdleTicks", -1);
    }

    /** Mira al jugador a hasta 8 bloques si el profile lo permite. */
    private static class NpcLookGoal extends LookAtPlayerGoal {
        private final QuestNpcEntity npc;

        NpcLookGoal(QuestNpcEntity npc) {
            super(npc, Player.class, 8.0f);
            this.npc = npc;
        }

        @Override
        public boolean canUse() {
            // The profile is checked on every start and continue, so turning off look-at-player
            // stops an active look right away.
            return npc.getProfile().isLookAtPlayer() && super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            return npc.getProfile().isLookAtPlayer() && super.canContinueToUse();
        }
    }

    /**
     * Pausa temporal por edición: durante ~60 s (1200 ticks) el NPC no
     * pasea y se corta la navegación en curso.
     */
    public void holdForEdit() {
        // Holds the NPC for 1200 ticks from now, so a hold set at time 5000 ends at 6200.
        this.editHoldUntil = level().getGameTime() + 1200;
        this.getNavigation().stop();
    }

    public void releaseEditHold() {
        // A value of 0 ends the hold at once, because game time is never below 0.
        this.editHoldUntil = 0;
    }

    public boolean isHeldForEdit() {
        // Game time and the stored tick are compared strictly, so at exactly 6200 the NPC is free
        // again.
        return level().getGameTime() < editHoldUntil;
    }

    /** Paseo aleatorio a velocidad 0.6 si el NPC está activo, libre, no fijo y no sentado. */
    private static class NpcStrollGoal extends WaterAvoidingRandomStrollGoal {
        private final QuestNpcEntity npc;

        NpcStrollGoal(QuestNpcEntity npc) {
            // Strolls at a speed modifier of 0.6 while avoiding water.
            super(npc, 0.6);
            this.npc = npc;
        }

        @Override
        public boolean canUse() {
            // Any one failed condition, whether disabled, held for editing, stationary or sitting,
            // blocks the stroll, and the continue check below also ends a stroll already in
            // progress.
            return npc.getProfile().isEnabled() && !npc.isHeldForEdit()
                && !npc.getProfile().isStationary() && !npc.getProfile().isSitting() && super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            return npc.getProfile().isEnabled() && !npc.isHeldForEdit()
                && !npc.getProfile().isStationary() && !npc.getProfile().isSitting() && super.canContinueToUse();
        }
    }
}
