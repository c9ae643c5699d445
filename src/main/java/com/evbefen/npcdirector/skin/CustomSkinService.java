/*
 * Reassembles a custom skin PNG that a player uploads in up to eight chunks, validates it,
 * installs it on the target NPC and syncs stored skins to clients. Each player has at most one
 * open Upload in UPLOADS and a start tick in LAST_START for the cooldown. receive() handles one
 * chunk at a time: chunk 0 opens an upload, and later chunks must match its identifiers. Once all
 * chunks arrive, the bytes are joined, checked by SkinPng.check and handed to the NPC. sendTo and
 * sendToTrackers push the stored Base64 skin to clients that can receive it.
 */
package com.evbefen.npcdirector.skin;

import com.evbefen.npcdirector.admin.AdminService;
import com.evbefen.npcdirector.entity.QuestNpcEntity;
import com.evbefen.npcdirector.network.ImportSkinPayload;
import com.evbefen.npcdirector.network.SkinSyncPayload;
import com.evbefen.npcdirector.output.OutputService;
import com.evbefen.npcdirector.util.DebugLog;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Recibe y valida la importacion de PNG de skin custom. */
public final class CustomSkinService {

    public static final int MAX_CHUNKS = 8;
    public static final long COOLDOWN_TICKS = 40L;
    public static final long UPLOAD_TIMEOUT_TICKS = 600L;

    private CustomSkinService() {
    }

    /**
     * Progress of one player's upload. parts holds each chunk by index, bytes and received count
     * the data and chunks seen so far, and the other fields must match every later chunk.
     */
    private static final class Upload {
        int npcId;
        int uploadId;
        int total;
        int totalBytes;
        int bytes;
        int received;
        long startTick;
        byte[][] parts;
    }

    private static final Map<UUID, Upload> UPLOADS = new HashMap<>();
    private static final Map<UUID, Long> LAST_START = new HashMap<>();

    public static void forget(UUID player) {
        UPLOADS.remove(player);
        LAST_START.remove(player);
    }

    public static void clearAll() {
        UPLOADS.clear();
        LAST_START.clear();
    }

    private static void message(ServerPlayer player, String key, String fallback, Object... args) {
        AdminService.say(player, Component.translatableWithFallback(key, fallback, args));
    }

    private static void refuse(ServerPlayer player, String detail, String key, String fallback) {
        DebugLog.denied("importar skin rechazado de " + player.getName().getString() + ": " + detail);
        OutputService.line("[NPC] importar skin rechazado: " + detail);
        message(player, key, fallback);
    }

    /** Descarta el envio a media: el PNG incompleto nunca se valida ni se instala. */
    private static void rejectChunk(ServerPlayer player, int index, String detail, String key, String fallback) {
        // Any pending upload is discarded. A later chunk arriving with no upload open is only
        // logged, so the rest of an already discarded upload does not message the player again.
        boolean active = UPLOADS.remove(player.getUUID()) != null;
        if (index != 0 && !active) {
            DebugLog.denied("trozo de skin descartado de " + player.getName().getString() + ": " + detail);
            return;
        }
        refuse(player, detail, key, fallback);
    }

    public static void receive(ServerPlayer player, ImportSkinPayload payload) {
        // An invalid target also ends any pending upload for this player.
        QuestNpcEntity npc = AdminService.validate(player, payload.npcEntityId(), "importar skin");
        if (npc == null) {
            UPLOADS.remove(player.getUUID());
            return;
        }
        UUID id = player.getUUID();
        long now = player.level().getGameTime();
        int total = payload.total();
        int index = payload.index();
        // Bounds are checked before anything is indexed. total must be 1 to 8, index must fall
        // inside it, and each chunk must be non-empty and within the payload's chunk limit.
        if (total < 1 || total > MAX_CHUNKS || index < 0 || index >= total
            || payload.data().length > ImportSkinPayload.MAX_CHUNK || payload.totalBytes() < 1
            || payload.data().length < 1) {
            rejectChunk(player, index, "parametros de troceado no validos",
                "npcdirector.skin.import.corrupt", "[NPCDirector] Skin file rejected: it is not a valid PNG");
            return;
        }
        if (payload.totalBytes() > SkinPng.MAX_BYTES) {
            rejectChunk(player, index, "tamano anunciado " + payload.totalBytes(),
                "npcdirector.skin.import.too_big", "[NPCDirector] Skin file rejected: it is larger than 16 KB");
            return;
        }
        Upload upload;
        if (index == 0) {
            Long last = LAST_START.get(id);
            // A new upload started within 40 ticks of the last start is refused. The now >= last
            // test means a stored tick ahead of the current one does not block.
            if (last != null && now >= last && now - last < COOLDOWN_TICKS) {
                UPLOADS.remove(id);
                DebugLog.denied("importar skin demasiado rapido de " + player.getName().getString());
                message(player, "npcdirector.skin.import.too_fast", "[NPCDirector] Wait a moment before importing another skin");
                return;
            }
            LAST_START.put(id, now);
            // Once more than 64 players have start ticks, entries whose cooldown has passed are
            // pruned to keep the map small.
            if (LAST_START.size() > 64) {
                LAST_START.values().removeIf(time -> now - time >= COOLDOWN_TICKS);
            }
            upload = new Upload();
            upload.npcId = payload.npcEntityId();
            upload.uploadId = payload.uploadId();
            upload.total = total;
            upload.totalBytes = payload.totalBytes();
            upload.startTick = now;
            upload.parts = new byte[total][];
            UPLOADS.put(id, upload);
        } else {
            upload = UPLOADS.get(id);
            // A later chunk must match the open upload's NPC, upload id, chunk count and announced
            // size, and it must fill an empty slot; otherwise the upload is dropped without a
            // player message.
            if (upload == null || upload.npcId != payload.npcEntityId() || upload.uploadId != payload.uploadId()
                || upload.total != total || upload.totalBytes != payload.totalBytes() || upload.parts[index] != null) {
                UPLOADS.remove(id);
                DebugLog.denied("trozo de skin fuera de secuencia de " + player.getName().getString());
                return;
            }
            // The 600-tick timeout is measured from chunk 0 and is only checked when a later chunk
            // arrives.
            if (now - upload.startTick > UPLOAD_TIMEOUT_TICKS) {
                UPLOADS.remove(id);
                refuse(player, "importacion caducada", "npcdirector.skin.import.incomplete",
                    "[NPCDirector] Skin import timed out, try again");
                return;
            }
        }
        upload.parts[index] = payload.data();
        upload.bytes += payload.data().length;
        upload.received++;
        // The running total is compared as each chunk arrives, so an oversize upload stops before
        // the rest is stored.
        if (upload.bytes > upload.totalBytes) {
            UPLOADS.remove(id);
            refuse(player, "bytes recibidos superan el total anunciado",
                "npcdirector.skin.import.corrupt", "[NPCDirector] Skin file rejected: it is not a valid PNG");
            return;
        }
        if (upload.received < upload.total) {
            return;
        }
        UPLOADS.remove(id);
        // After all chunks arrive, the sum must equal the announced size exactly. For example,
        // chunks of 4000, 4000 and 1000 bytes match only a totalBytes of 9000.
        if (upload.bytes != upload.totalBytes) {
            refuse(player, "tamano final distinto del anunciado",
                "npcdirector.skin.import.corrupt", "[NPCDirector] Skin file rejected: it is not a valid PNG");
            return;
        }
        // Every slot is filled here because received reached total and repeated later indexes were
        // refused, so the parts are copied in index order.
        byte[] png = new byte[upload.bytes];
        int offset = 0;
        for (byte[] part : upload.parts) {
            System.arraycopy(part, 0, png, offset, part.length);
            offset += part.length;
        }
        // Only a NONE result reaches setCustomSkin; each other problem maps to its own player
        // message.
        SkinPng.Problem problem = SkinPng.check(png);
        if (problem == SkinPng.Problem.TOO_BIG) {
            refuse(player, "png demasiado grande", "npcdirector.skin.import.too_big",
                "[NPCDirector] Skin file rejected: it is larger than 16 KB");
            return;
        }
        if (problem == SkinPng.Problem.DIMENSIONS) {
            refuse(player, "dimensiones no validas", "npcdirector.skin.import.bad_size",
                "[NPCDirector] Skin file rejected: it must be 64x64 or 64x32 pixels");
            return;
        }
        if (problem != SkinPng.Problem.NONE) {
            refuse(player, "no es un png valido (" + problem + ")", "npcdirector.skin.import.corrupt",
                "[NPCDirector] Skin file rejected: it is not a valid PNG");
            return;
        }
        npc.setCustomSkin(png);
        message(player, "npcdirector.skin.import.ok", "[NPCDirector] Custom skin imported and applied (%s bytes)", png.length);
        DebugLog.action("skin importada por " + player.getName().getString() + " npc=" + npc.getId() + " bytes=" + png.length);
        OutputService.line("[NPC " + npc.getId() + "] skin importada " + png.length + " bytes por " + player.getName().getString());
    }

    public static void sendTo(ServerPlayer player, QuestNpcEntity npc) {
        String encoded = npc.getProfile().getSkinPng();
        // Skipped when the NPC has no imported skin or the client cannot receive the sync packet.
        if (encoded.isEmpty() || !ServerPlayNetworking.canSend(player, SkinSyncPayload.ID)) {
            return;
        }
        try {
            // The stored text is Base64. The client gets the raw bytes with a short hash, and text
            // that cannot be decoded is only logged.
            byte[] png = Base64.getDecoder().decode(encoded);
            ServerPlayNetworking.send(player, new SkinSyncPayload(SkinPng.hash(png), png));
        } catch (IllegalArgumentException exception) {
            DebugLog.warn("skin importada ilegible en npc " + npc.getId());
        }
    }

    public static void sendToTrackers(QuestNpcEntity npc) {
        // Runs only on the server side and sends to each player currently tracking the NPC.
        if (npc.level().isClientSide()) {
            return;
        }
        for (ServerPlayer player : PlayerLookup.tracking(npc)) {
            sendTo(player, npc);
        }
    }
}
