package com.evbefen.npcdirector.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Campos de la pestaña "Admin" de la consola. Se envían juntos como un único
 * bloque en {@link ApplyAdminPayload}.
 *
 * @param scale escala del modelo (1.0 = normal)
 * @param armModel modelo de brazos
 * @param nameVisible si se muestra la placa de nombre
 * @param nameColor color de la placa
 * @param equip equipación, una entrada por hueco
 * @param lookAtPlayer mirar al jugador
 * @param stationary se queda quieto en su sitio
 * @param invulnerable no se le puede hacer daño
 * @param patrolSpeed multiplicador de velocidad al recorrer su ruta
 * @param sitting se sienta en el sitio
 * @param greeting texto del saludo
 * @param greetRange distancia del saludo
 * @param soundId sonido que hace
 * @param soundVolume volumen del sonido
 * @param soundPitch tono del sonido
 * @param enabled si el NPC está activo
 */
public record AdminFields(
        float scale,
        int armModel,
        boolean nameVisible,
        int nameColor,
        List<String> equip,
        boolean lookAtPlayer,
        boolean stationary,
        boolean invulnerable,
        float patrolSpeed,
        boolean sitting,
        String greeting,
        int greetRange,
        String soundId,
        float soundVolume,
        float soundPitch,
        boolean enabled) {

    /**
     * Every write and read always sends exactly this many equipment strings, so the wire size does
     * not depend on equip.size().
     */
    public static final int EQUIP_COUNT = 6;
    /**
     * Per-entry length cap shared by write and read; a longer string fails on write and is
     * rejected on read.
     */
    public static final int EQUIP_MAX = 64;
    public static final int GREETING_MAX = 256;
    public static final int SOUND_MAX = 128;

    /** Valores por defecto. */
    public static AdminFields defaults() {
        // One empty string per slot, so a defaulted record already has EQUIP_COUNT entries.
        List<String> blank = new ArrayList<>();
        for (int i = 0; i < EQUIP_COUNT; i++) {
            blank.add("");
        }
        return new AdminFields(1f, 0, true, 15, blank,
                true, false, false, 1f, false,
                "", 5, "", 1f, 1f, true);
    }

    /**
     * Field order here must match read() exactly; the buffer carries no field names or tags.
     */
    public void write(FriendlyByteBuf buffer) {
        buffer.writeFloat(scale);
        buffer.writeVarInt(armModel);
        buffer.writeBoolean(nameVisible);
        buffer.writeVarInt(nameColor);
        for (int i = 0; i < EQUIP_COUNT; i++) {
            // A short list is padded with empty strings and entries past EQUIP_COUNT are dropped,
            // so read() always gets six.
            buffer.writeUtf(i < equip.size() ? equip.get(i) : "", EQUIP_MAX);
        }
        buffer.writeBoolean(lookAtPlayer);
        buffer.writeBoolean(stationary);
        buffer.writeBoolean(invulnerable);
        buffer.writeFloat(patrolSpeed);
        buffer.writeBoolean(sitting);
        buffer.writeUtf(greeting, GREETING_MAX);
        buffer.writeVarInt(greetRange);
        buffer.writeUtf(soundId, SOUND_MAX);
        buffer.writeFloat(soundVolume);
        buffer.writeFloat(soundPitch);
        buffer.writeBoolean(enabled);
    }

    /**
     * Reads in the same order as write(); the equip list it returns always has EQUIP_COUNT
     * entries.
     */
    public static AdminFields read(FriendlyByteBuf buffer) {
        float scale = buffer.readFloat();
        int armModel = buffer.readVarInt();
        boolean nameVisible = buffer.readBoolean();
        int nameColor = buffer.readVarInt();
        List<String> equip = new ArrayList<>();
        for (int i = 0; i < EQUIP_COUNT; i++) {
            equip.add(buffer.readUtf(EQUIP_MAX));
        }
        boolean lookAtPlayer = buffer.readBoolean();
        boolean stationary = buffer.readBoolean();
        boolean invulnerable = buffer.readBoolean();
        float patrolSpeed = buffer.readFloat();
        boolean sitting = buffer.readBoolean();
        String greeting = buffer.readUtf(GREETING_MAX);
        int greetRange = buffer.readVarInt();
        String soundId = buffer.readUtf(SOUND_MAX);
        float soundVolume = buffer.readFloat();
        float soundPitch = buffer.readFloat();
        boolean enabled = buffer.readBoolean();
        return new AdminFields(scale, armModel, nameVisible, nameColor, equip,
                lookAtPlayer, stationary, invulnerable, patrolSpeed, sitting,
                greeting, greetRange, soundId, soundVolume, soundPitch, enabled);
    }
}
