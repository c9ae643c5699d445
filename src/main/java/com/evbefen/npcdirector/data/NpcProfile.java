/*
 * Holds one NPC's template settings and moves them to and from a save through Minecraft's
 * ValueOutput and ValueInput. write stores every field under a fixed key, and the static read
 * builds a fresh profile, fetching each key with a fallback equal to the field's initial value.
 * read then drops, clamps or replaces values that fail its checks. The plain setters store what
 * they are given; only setSkinPng checks its input, and it keeps skinPng and skinPngHash in step.
 * Range checks therefore apply only to values that come through read.
 */
package com.evbefen.npcdirector.data;

import com.evbefen.npcdirector.skin.SkinPng;
import com.evbefen.npcdirector.util.Validate;

import java.util.Base64;
import java.util.UUID;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Template of an NPC: identity plus general relevance/behavior settings.
 */
public class NpcProfile {
    /** Largest base64 skinPng string kept when reading a save; longer ones are dropped. */
    public static final int MAX_PNG_BASE64 = 22000;

    /**
     * A new profile gets a random id; read keeps this one when the save has no NpcId key.
     */
    private UUID npcId = UUID.randomUUID();
    private String displayName = "";
    private QuestRelevance questRelevance = QuestRelevance.NONE;
    private boolean targetableByHostiles = false;
    private boolean respawnOnEventReset = true;
    /**
     * If true, the NPC does not despawn. Defaults to true, also for saves that lack the field.
     */
    private boolean persistentNoDespawn = true;
    /**
     * Both ids are copied by read without any check, defaulting to empty.
     */
    private String assignedPathId = "";
    private String assignedDialogueId = "";
    /** Name of the player whose skin is used; empty when unset. */
    private String skinName = "";
    /** Texture value of the player's skin (base64). */
    private String skinTexture = "";
    /** Texture UUID (dashed string) of the player's skin. */
    private String skinUuid = "";
    /** Raw skin PNG as base64. */
    private String skinPng = "";
    /** Hash of `skinPng`'s bytes. Empty when `skinPng` is empty or the supplied string was not valid base64. */
    private String skinPngHash = "";
    /**
     * read passes the stored scale to Validate.clampFloat with SCALE_MIN, SCALE_MAX and a fallback
     * of 1.0.
     */
    private float scale = 1.0f;
    /** Model variant index (0..2). */
    private int armModel = 0;
    /** Show the name label above the NPC. */
    private boolean nameVisible = true;
    /** Name color index (0..15). */
    private int nameColor = 15;
    /** Turn the head toward nearby players. */
    private boolean lookAtPlayer = true;
    /** No patrol / no wandering. */
    private boolean stationary = false;
    /** Cannot take damage. */
    private boolean invulnerable = false;
    /** Patrol speed multiplier. */
    private float patrolSpeed = 1.0f;
    /** Sitting posture. */
    private boolean sitting = false;
    /** Greeting text shown to nearby players. Empty = none. */
    private String greeting = "";
    /** Radius (blocks) at which the greeting appears. */
    private int greetRange = 5;
    /** Ambient sound id. Empty = silent. */
    private String soundId = "";
    /**
     * read clamps volume through clampFloat to 0.0..2.0 and pitch to 0.5..2.0, each with a
     * fallback of 1.0.
     */
    private float soundVolume = 1.0f;
    private float soundPitch = 1.0f;
    /** On/off switch for this NPC. */
    private boolean enabled = true;

    public UUID getNpcId() { return npcId; }
    public void setNpcId(UUID npcId) { this.npcId = npcId; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public QuestRelevance getQuestRelevance() { return questRelevance; }
    public void setQuestRelevance(QuestRelevance questRelevance) { this.questRelevance = questRelevance; }
    public boolean isTargetableByHostiles() { return targetableByHostiles; }
    public void setTargetableByHostiles(boolean targetableByHostiles) { this.targetableByHostiles = targetableByHostiles; }
    public boolean isRespawnOnEventReset() { return respawnOnEventReset; }
    public void setRespawnOnEventReset(boolean respawnOnEventReset) { this.respawnOnEventReset = respawnOnEventReset; }
    public boolean isPersistentNoDespawn() { return persistentNoDespawn; }
    public void setPersistentNoDespawn(boolean persistentNoDespawn) { this.persistentNoDespawn = persistentNoDespawn; }
    public String getAssignedPathId() { return assignedPathId; }
    public void setAssignedPathId(String assignedPathId) { this.assignedPathId = assignedPathId; }
    public String getAssignedDialogueId() { return assignedDialogueId; }
    public void setAssignedDialogueId(String assignedDialogueId) { this.assignedDialogueId = assignedDialogueId; }
    public String getSkinName() { return skinName; }
    public void setSkinName(String skinName) { this.skinName = skinName; }
    public String getSkinTexture() { return skinTexture; }
    public void setSkinTexture(String skinTexture) { this.skinTexture = skinTexture; }
    public String getSkinUuid() { return skinUuid; }
    public void setSkinUuid(String skinUuid) { this.skinUuid = skinUuid; }
    public String getSkinPng() { return skinPng; }
    public String getSkinPngHash() { return skinPngHash; }
    /**
     * Null and empty both clear the PNG and its hash. Otherwise the string must decode as base64.
     * For example, "A" uses only base64 characters and so passes read's filter, but a single
     * character is not a valid length, so decode throws and both fields end up empty.
     */
    public void setSkinPng(String skinPng) {
        String png = skinPng == null ? "" : skinPng;
        if (png.isEmpty()) { this.skinPng = ""; this.skinPngHash = ""; return; }
        // Always pin the hash to THIS byte content. Bad base64 → drop the PNG entirely.
        try {
            // Both fields are assigned only after decode succeeds. On failure the catch clears
            // them, so no earlier PNG or hash survives next to a rejected string.
            this.skinPngHash = SkinPng.hash(Base64.getDecoder().decode(png));
            this.skinPng = png;
        } catch (IllegalArgumentException badBase64) {
            this.skinPng = "";
            this.skinPngHash = "";
        }
    }
    public float getScale() { return scale; }
    public void setScale(float scale) { this.scale = scale; }
    public int getArmModel() { return armModel; }
    public void setArmModel(int armModel) { this.armModel = armModel; }
    public boolean isNameVisible() { return nameVisible; }
    public void setNameVisible(boolean nameVisible) { this.nameVisible = nameVisible; }
    public int getNameColor() { return nameColor; }
    public void setNameColor(int nameColor) { this.nameColor = nameColor; }
    public boolean isLookAtPlayer() { return lookAtPlayer; }
    public void setLookAtPlayer(boolean lookAtPlayer) { this.lookAtPlayer = lookAtPlayer; }
    public boolean isStationary() { return stationary; }
    public void setStationary(boolean stationary) { this.stationary = stationary; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public float getPatrolSpeed() { return patrolSpeed; }
    public void setPatrolSpeed(float patrolSpeed) { this.patrolSpeed = patrolSpeed; }
    public boolean isSitting() { return sitting; }
    public void setSitting(boolean sitting) { this.sitting = sitting; }
    public String getGreeting() { return greeting; }
    public void setGreeting(String greeting) { this.greeting = greeting; }
    public int getGreetRange() { return greetRange; }
    public void setGreetRange(int greetRange) { this.greetRange = greetRange; }
    public String getSoundId() { return soundId; }
    public void setSoundId(String soundId) { this.soundId = soundId; }
    public float getSoundVolume() { return soundVolume; }
    public void setSoundVolume(float soundVolume) { this.soundVolume = soundVolume; }
    public float getSoundPitch() { return soundPitch; }
    public void setSoundPitch(float soundPitch) { this.soundPitch = soundPitch; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    /**
     * The keys here must match those in read, or a value falls back to its default on load. The
     * enum is stored by name() and the UUID as its string form. SkinPngHash is written but read
     * never uses it.
     */
    public void write(ValueOutput output) {
        output.putString("NpcId", npcId.toString());
        output.putString("DisplayName", displayName);
        output.putString("QuestRelevance", questRelevance.name());
        output.putBoolean("TargetableByHostiles", targetableByHostiles);
        output.putBoolean("RespawnOnEventReset", respawnOnEventReset);
        output.putBoolean("PersistentNoDespawn", persistentNoDespawn);
        output.putString("AssignedPathId", assignedPathId);
        output.putString("AssignedDialogueId", assignedDialogueId);
        output.putString("SkinName", skinName);
        output.putString("SkinTexture", skinTexture);
        output.putString("SkinUuid", skinUuid);
        output.putString("SkinPng", skinPng);
        output.putString("SkinPngHash", skinPngHash);
        output.putFloat("Scale", scale);
        output.putInt("ArmModel", armModel);
        output.putBoolean("NameVisible", nameVisible);
        output.putInt("NameColor", nameColor);
        output.putBoolean("LookAtPlayer", lookAtPlayer);
        output.putBoolean("Stationary", stationary);
        output.putBoolean("Invulnerable", invulnerable);
        output.putFloat("PatrolSpeed", patrolSpeed);
        output.putBoolean("Sitting", sitting);
        output.putString("Greeting", greeting);
        output.putInt("GreetRange", greetRange);
        output.putString("SoundId", soundId);
        output.putFloat("SoundVolume", soundVolume);
        output.putFloat("SoundPitch", soundPitch);
        output.putBoolean("Enabled", enabled);
    }

    /**
     * Every field starts from its initializer because read builds a new profile; a missing key
     * yields the same value through the matching getXOr default.
     */
    public static NpcProfile read(ValueInput input) {
        NpcProfile profile = new NpcProfile();
        String raw = input.getStringOr("NpcId", "");
        // An empty NpcId keeps the random id from construction. A malformed one gets another
        // random id, so that NPC's id differs on each load of the same save.
        if (!raw.isEmpty()) {
            try {
                profile.npcId = UUID.fromString(raw);
            } catch (IllegalArgumentException error) {
                profile.npcId = UUID.randomUUID();
            }
        }
        // Display names pass through Validate.cleanText with a limit of 64.
        profile.displayName = Validate.cleanText(input.getStringOr("DisplayName", ""), 64);
        try {
            // valueOf needs an exact constant name, so a stored "main" or "UNKNOWN" throws and
            // falls back to NONE.
            profile.questRelevance = QuestRelevance.valueOf(input.getStringOr("QuestRelevance", "NONE"));
        } catch (IllegalArgumentException error) {
            profile.questRelevance = QuestRelevance.NONE;
        }
        profile.targetableByHostiles = input.getBooleanOr("TargetableByHostiles", false);
        profile.respawnOnEventReset = input.getBooleanOr("RespawnOnEventReset", true);
        profile.persistentNoDespawn = input.getBooleanOr("PersistentNoDespawn", true);
        profile.assignedPathId = input.getStringOr("AssignedPathId", "");
        profile.assignedDialogueId = input.getStringOr("AssignedDialogueId", "");
        String skin = input.getStringOr("SkinName", "");
        // The skin name is kept only when Validate.validSkinName accepts it, and is otherwise
        // blanked.
        profile.skinName = Validate.validSkinName(skin) ? skin : "";
        String texture = input.getStringOr("SkinTexture", "");
        // The texture is kept only if it has at most 16384 characters, all from the base64
        // alphabet and padding. The empty string also matches, since the pattern allows zero
        // characters.
        profile.skinTexture = texture.length() <= 16384 && texture.matches("[A-Za-z0-9+/=]*") ? texture : "";
        String skinUuid = input.getStringOr("SkinUuid", "");
        // Only the length is checked: a dashed UUID string has exactly 36 characters, and anything
        // longer is blanked.
        profile.skinUuid = skinUuid.length() <= 36 ? skinUuid : "";
        String pngRaw = input.getStringOr("SkinPng", "");
        // setSkinPng recomputes skinPngHash from the bytes, so the stored hash is never read back.
        profile.setSkinPng(pngRaw.length() <= MAX_PNG_BASE64 && pngRaw.matches("[A-Za-z0-9+/=]*") ? pngRaw : "");
        profile.scale = Validate.clampFloat(input.getFloatOr("Scale", 1.0f), Validate.SCALE_MIN, Validate.SCALE_MAX, 1.0f);
        // The index is clamped to 0..2, so 5 becomes min(2, 5) = 2 and -3 becomes max(0, -3) = 0.
        profile.armModel = Math.max(0, Math.min(2, input.getIntOr("ArmModel", 0)));
        profile.nameVisible = input.getBooleanOr("NameVisible", true);
        // Color indices outside 0..15 are pulled to the nearest end, so 20 becomes 15.
        profile.nameColor = Math.max(0, Math.min(15, input.getIntOr("NameColor", 15)));
        profile.lookAtPlayer = input.getBooleanOr("LookAtPlayer", true);
        profile.stationary = input.getBooleanOr("Stationary", false);
        profile.invulnerable = input.getBooleanOr("Invulnerable", false);
        // Patrol speed is bounded by Validate.SPEED_MIN and SPEED_MAX, with 1.0 as the fallback
        // handed to clampFloat.
        profile.patrolSpeed = Validate.clampFloat(input.getFloatOr("PatrolSpeed", 1.0f), Validate.SPEED_MIN, Validate.SPEED_MAX, 1.0f);
        profile.sitting = input.getBooleanOr("Sitting", false);
        // Greeting text is cleaned and limited to Validate.GREETING_MAX.
        profile.greeting = Validate.cleanText(input.getStringOr("Greeting", ""), Validate.GREETING_MAX);
        // The range is kept within 1..16 blocks, so a stored 0 becomes 1 and 40 becomes 16.
        profile.greetRange = Math.max(1, Math.min(16, input.getIntOr("GreetRange", 5)));
        String sound = input.getStringOr("SoundId", "");
        // A sound id longer than Validate.ID_MAX is discarded entirely rather than shortened.
        profile.soundId = sound.length() <= Validate.ID_MAX ? sound : "";
        profile.soundVolume = Validate.clampFloat(input.getFloatOr("SoundVolume", 1.0f), 0.0f, 2.0f, 1.0f);
        profile.soundPitch = Validate.clampFloat(input.getFloatOr("SoundPitch", 1.0f), 0.5f, 2.0f, 1.0f);
        profile.enabled = input.getBooleanOr("Enabled", true);
        return profile;
    }
}
