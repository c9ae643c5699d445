package com.evbefen.npcdirector.util;

import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Shared validation and bounding for values originating from commands or GUIs.
 */
public final class Validate {

    public static final float SCALE_MIN = 0.5f;
    public static final float SCALE_MAX = 2.0f;
    public static final float SPEED_MIN = 0.5f;
    public static final float SPEED_MAX = 2.0f;

    public static final int GREETING_MAX = 256;
    public static final int ID_MAX = 128;

    /** Player-name style allowlist: letters, digits, underscore, 1 to 16 characters. */
    private static final Pattern SKIN_NAME = Pattern.compile("[A-Za-z0-9_]{1,16}");

    /** Node/quest identifiers: lowercase letters, digits, underscore. */
    private static final Pattern NODE_ID = Pattern.compile("[a-z0-9_]{1,32}");

    /** Quest/state tokens: no command-breaking characters (whitespace, #, /). */
    private static final Pattern QUEST_TOKEN = Pattern.compile("[A-Za-z0-9_.:-]{1,64}");

    private Validate() {
    }

    public static boolean validSkinName(String name) {
        return name != null && SKIN_NAME.matcher(name).matches();
    }

    public static float clampFloat(float value, float min, float max, float fallback) {
        // NaN would pass through Math.max/min unchanged, so non-finite input is replaced by the
        // fallback instead of being clamped.
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return fallback;
        }
        return Math.max(min, Math.min(max, value));
    }

    public static boolean finite(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    /**
     * Strip section-sign formatting characters and control characters, then bound the length.
     */
    public static String cleanText(String raw, int max) {
        if (raw == null) return "";
        StringBuilder out = new StringBuilder();
        // The limit counts kept characters, so skipped characters do not use up the budget;
        // trimming afterwards can leave the result shorter than max.
        for (int i = 0; i < raw.length() && out.length() < max; i++) {
            char c = raw.charAt(i);
            if (c < 0x20 || c == 0x7F) continue;
            // Removes the section sign so user text cannot inject colour or formatting codes.
            if (c == '\u00a7') continue;
            out.append(c);
        }
        return out.toString().trim();
    }

    public static boolean nodeId(String id) {
        return id != null && NODE_ID.matcher(id).matches();
    }

    public static boolean questToken(String s) {
        return s != null && QUEST_TOKEN.matcher(s).matches();
    }

    /** Like {@link #cleanText} but preserves newlines and section signs. */
    public static String cleanMultiline(String raw, int max) {
        if (raw == null) return "";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < raw.length() && out.length() < max; i++) {
            char c = raw.charAt(i);
            // Newline is checked before the control-character filter, which would otherwise drop
            // it; tabs and carriage returns are still removed.
            if (c == '\n') { out.append(c); continue; }
            if (c < 0x20 || c == 0x7F) continue;
            out.append(c);
        }
        return out.toString().trim();
    }

    /** Map a stored color index to a chat formatting, clamped to the 16 colors. */
    public static ChatFormatting format(int id) {
        // Relies on the first 16 ChatFormatting constants being the colours; out-of-range ids
        // clamp to 0 or 15 instead of throwing.
        return ChatFormatting.values()[Math.max(0, Math.min(15, id))];
    }

    /** "none", "minecraft:air", etc. mean "no item" (held/armor item clearing). */
    public static boolean isClear(String id) {
        if (id == null) return true;
        String v = id.trim();
        return v.isEmpty() || v.equalsIgnoreCase("none")
                || v.equalsIgnoreCase("minecraft:air") || v.equalsIgnoreCase("air");
    }

    /** Resolve a registered sound id for the NPC's voice, or null. Length-bounded. */
    public static Identifier sound(String id) {
        // Length is checked before trimming, so padding counts toward ID_MAX.
        if (id == null || id.length() > ID_MAX) return null;
        // Lower-cased so mixed-case input still matches registry ids; unknown ids return null
        // rather than a default sound.
        Identifier soundId = Identifier.tryParse(id.trim().toLowerCase());
        if (soundId == null || !BuiltInRegistries.SOUND_EVENT.containsKey(soundId)) {
            return null;
        }
        return soundId;
    }

    /** The sound event for an NPC voice sound id, or null when unset/unknown. */
    public static SoundEvent soundEvent(String id) {
        Identifier soundId = sound(id);
        return soundId == null ? null
                : BuiltInRegistries.SOUND_EVENT.getValue(soundId);
    }

    /**
     * Resolve a registered item id, or null if it does not exist or is air. Length-bounded.
     */
    public static Item item(String id) {
        if (id == null || id.length() > ID_MAX) return null;
        Identifier itemId = Identifier.tryParse(id.trim().toLowerCase());
        if (itemId == null || !BuiltInRegistries.ITEM.containsKey(itemId)) {
            return null;
        }
        Item item = BuiltInRegistries.ITEM.getValue(itemId);
        // Air is treated as no item, matching isClear.
        return item == Items.AIR ? null : item;
    }
}
