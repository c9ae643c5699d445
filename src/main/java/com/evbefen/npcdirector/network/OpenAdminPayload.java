/*
 * Carries everything the admin panel shows about one NPC from server to client, including the
 * names of saved paths and dialogues. encode and decode walk the fields in one fixed order, and
 * the nested AdminFields, PathData and DialogueData write their own sections. A change to either
 * method must be mirrored in the other. Strings are limited to 64, 128 or
 * ApplySkinPayload.NAME_MAX chars on both sides.
 */
package com.evbefen.npcdirector.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Abre el panel de administración con todo el estado editable del NPC. */
public record OpenAdminPayload(int npcEntityId, String name, int relevance, boolean targetable,
                               String pathId, String dialogueId,
                               List<String> paths, List<String> dialogues, String skinName,
                               AdminFields fields, boolean dev,
                               PathData pathData, DialogueData dialogueData)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<OpenAdminPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("npcdirector", "open_admin"));

    /**
     * ofMember turns the (payload, buf) encode and the static decode(buf) into one codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenAdminPayload> STREAM_CODEC =
            StreamCodec.ofMember(OpenAdminPayload::encode, OpenAdminPayload::decode);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void encode(OpenAdminPayload p, FriendlyByteBuf buf) {
        // The id is shifted by one, so an id of -1 goes out as VarInt 0 in one byte, where a
        // negative VarInt takes five; decode subtracts the one again.
        buf.writeVarInt(p.npcEntityId() + 1);
        buf.writeUtf(p.name(), 64);
        buf.writeVarInt(p.relevance());
        buf.writeBoolean(p.targetable());
        buf.writeUtf(p.pathId(), 128);
        buf.writeUtf(p.dialogueId(), 128);
        writeList(buf, p.paths());
        writeList(buf, p.dialogues());
        buf.writeUtf(p.skinName(), ApplySkinPayload.NAME_MAX);
        // From here on the nested records write their own sections, so decode must call their read
        // methods in this same order.
        p.fields().write(buf);
        buf.writeBoolean(p.dev());
        p.pathData().write(buf);
        p.dialogueData().write(buf);
    }

    public static OpenAdminPayload decode(FriendlyByteBuf buf) {
        int id = buf.readVarInt() - 1;
        String name = buf.readUtf(64);
        int relevance = buf.readVarInt();
        boolean targetable = buf.readBoolean();
        String pathId = buf.readUtf(128);
        String dialogueId = buf.readUtf(128);
        List<String> paths = readList(buf);
        List<String> dialogues = readList(buf);
        String skin = buf.readUtf(ApplySkinPayload.NAME_MAX);
        AdminFields fields = AdminFields.read(buf);
        boolean dev = buf.readBoolean();
        PathData path = PathData.read(buf);
        DialogueData dialogue = DialogueData.read(buf);
        return new OpenAdminPayload(id, name, relevance, targetable, pathId, dialogueId, paths,
                dialogues, skin, fields, dev, path, dialogue);
    }

    /**
     * Sends a count, then at most 256 strings: a list of 300 names goes out as its first 256. Any
     * entry over 128 chars makes writeUtf throw.
     */
    private static void writeList(FriendlyByteBuf buf, List<String> list) {
        int n = Math.min(list.size(), 256);
        buf.writeVarInt(n);
        for (int i = 0; i < n; i++) buf.writeUtf(list.get(i), 128);
    }

    private static List<String> readList(FriendlyByteBuf buf) {
        // The count is clamped to 256 again, so a large incoming count cannot size the list or the
        // loop beyond that.
        int n = Math.min(buf.readVarInt(), 256);
        List<String> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) list.add(buf.readUtf(128));
        return list;
    }
}
