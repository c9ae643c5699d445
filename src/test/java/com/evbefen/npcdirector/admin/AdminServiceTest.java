/*
 * Calls AdminService.apply, saveDialogue and savePath directly with hand-built payloads, on the
 * objects of a host session. Each refused payload must leave the NPC's profile, its AdminFields
 * and the world's dialogue and path stores as they were, and then one valid payload must go
 * through. start has to run first in each test, since it fills dev and npc.
 */
package com.evbefen.npcdirector.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.evbefen.npcdirector.Host;
import com.evbefen.npcdirector.Npcs;
import com.evbefen.npcdirector.dialogue.DialogueManager;
import com.evbefen.npcdirector.entity.QuestNpcEntity;
import com.evbefen.npcdirector.network.AdminFields;
import com.evbefen.npcdirector.network.ApplyAdminPayload;
import com.evbefen.npcdirector.network.DialogueData;
import com.evbefen.npcdirector.network.DialogueData.Node;
import com.evbefen.npcdirector.network.DialogueData.Opt;
import com.evbefen.npcdirector.network.PathData;
import com.evbefen.npcdirector.network.SaveDialoguePayload;
import com.evbefen.npcdirector.network.SavePathPayload;
import com.evbefen.npcdirector.waypoint.WaypointPathManager;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server's checks on what the panel sends: each refusal leaves the NPC and the world as they were. */
class AdminServiceTest {
    /**
     * Set by start; JUnit makes a new instance for each test by default, so these are not shared
     * between tests.
     */
    private ServerPlayer dev;
    private QuestNpcEntity npc;

    private void start(Host host) {
        int id = Npcs.summonEditing(host);
        dev = (ServerPlayer) Minecraft.getInstance().player;
        // The NPC is looked up by id in Dev's level, so calls on it act on the same entity the
        // service changes.
        npc = (QuestNpcEntity) dev.level().getEntity(id);
    }

    /**
     * Only scale, the first of six item slots and the sound vary; the other arguments are fixed,
     * so two results compare equal when those three match.
     */
    private static AdminFields fields(float scale, String item, String sound) {
        return new AdminFields(scale, 2, true, 15, List.of(item, "", "", "", "", ""), true, true, false, 1f, false,
                "Hi", 5, sound, 1f, 1f, true);
    }

    /**
     * The display name "Changed" shows whether an apply went through, since a refused one leaves
     * the summoned NPC's empty name.
     */
    private ApplyAdminPayload apply(String path, String dialogue, AdminFields fields) {
        return new ApplyAdminPayload(npc.getId(), "Changed", 2, true, path, dialogue, fields);
    }

    private static List<Opt> option(String text, String next, String quest, String state, String... commands) {
        return List.of(new Opt(text, List.of(commands), next, quest, state));
    }

    @Test
    void applyRefusesUnknownIdsItemsSoundsAndNumbersWhole(@TempDir Path dir) {
        try (Host host = new Host(dir)) {
            start(host);
            AdminFields before = AdminService.fieldsOf(npc);
            // Each refused payload differs from the accepted one in one part: an unknown path id,
            // an unknown dialogue id, an unknown item, an unknown sound, or a NaN scale.
            for (ApplyAdminPayload refused : List.of(
                    apply("nope:path", "", fields(1.5f, "", "")),
                    apply("", "nope:dialogue", fields(1.5f, "", "")),
                    apply("", "", fields(1.5f, "minecraft:nope", "")),
                    apply("", "", fields(1.5f, "minecraft:iron_sword", "entity.nope.ambient")),
                    apply("", "", fields(Float.NaN, "minecraft:iron_sword", "")))) {
                AdminService.apply(dev, refused);
                // The name is checked as well as the fields, because a refusal must drop the whole
                // payload, not only the bad part.
                assertEquals("", npc.getProfile().getDisplayName(), refused.toString());
                assertEquals(before, AdminService.fieldsOf(npc), refused.toString());
            }
            // A sound given with spaces and capitals is accepted and stored trimmed and
            // lowercased: " Entity.Cat.Ambient " is saved as "entity.cat.ambient".
            AdminService.apply(dev, apply("", "", fields(1.5f, "minecraft:iron_sword", " Entity.Cat.Ambient ")));
            assertEquals("Changed", npc.getProfile().getDisplayName());
            assertEquals(fields(1.5f, "minecraft:iron_sword", "entity.cat.ambient"), AdminService.fieldsOf(npc));
        }
    }

    /**
     * The name "d" is saved as "mundo:d" when it is accepted, so a refusal leaves that id
     * unregistered and the NPC with no dialogue.
     */
    private void assertDialogueRefused(ServerPlayer by, String name, List<Node> nodes) {
        AdminService.saveDialogue(by, new SaveDialoguePayload(npc.getId(), name, new DialogueData(nodes)));
        assertNull(DialogueManager.get("mundo:d"), nodes.toString());
        assertEquals("", npc.getProfile().getAssignedDialogueId(), nodes.toString());
    }

    @Test
    void saveDialogueRefusesBadNamesNodesOptionsAndCommandsBelowLevel4(@TempDir Path dir) {
        try (Host host = new Host(dir)) {
            start(host);
            // Op2 joins with permission level 2, under the level 4 needed for dialogue commands.
            ServerPlayer op2 = dev.level().getServer().join("Op2", 2, true, false);
            List<Node> seventeen = IntStream.range(0, 17).mapToObj(i -> new Node("n" + i, "Hi", List.of())).toList();
            Node plain = new Node("a", "Hi", List.of());
            // In order: a name with a space and capitals, no nodes, seventeen nodes, a duplicate
            // node id, the id "A-1", a blank option text, a jump to the missing node "ghost", and
            // a quest with no state.
            assertDialogueRefused(dev, "Bad Name", List.of(plain));
            assertDialogueRefused(dev, "d", List.of());
            assertDialogueRefused(dev, "d", seventeen);
            assertDialogueRefused(dev, "d", List.of(plain, plain));
            assertDialogueRefused(dev, "d", List.of(new Node("A-1", "Hi", List.of())));
            assertDialogueRefused(dev, "d", List.of(new Node("a", "Hi", option(" ", "", "", ""))));
            assertDialogueRefused(dev, "d", List.of(new Node("a", "Hi", option("Go", "ghost", "", ""))));
            assertDialogueRefused(dev, "d", List.of(new Node("a", "Hi", option("Go", "", "quest", ""))));
            // The same option is refused for Op2 only because it carries a command.
            assertDialogueRefused(op2, "d", List.of(new Node("a", "Hi", option("Go", "", "", "", "say hi"))));
            // Without commands Op2 can save, and an option may jump back to its own node.
            AdminService.saveDialogue(op2, new SaveDialoguePayload(npc.getId(), "mundo:d",
                    new DialogueData(List.of(new Node("a", "Hi", option("Go", "a", "quest", "done"))))));
            assertEquals("mundo:d", npc.getProfile().getAssignedDialogueId());
        }
    }

    @Test
    void savePathRefusesBadNamesPointCountsAndCoordinates(@TempDir Path dir) {
        try (Host host = new Host(dir)) {
            start(host);
            List<int[]> one = List.<int[]>of(new int[] {1, 64, 1});
            // Refused in order: a bad name, no points, 33 points, a height of 5000, and an x of
            // 30,000,001.
            for (SavePathPayload refused : List.of(
                    new SavePathPayload(npc.getId(), "Bad Name", new PathData(true, one)),
                    new SavePathPayload(npc.getId(), "p", new PathData(true, List.of())),
                    new SavePathPayload(npc.getId(), "p", new PathData(true, Collections.nCopies(33, new int[] {1, 64, 1}))),
                    new SavePathPayload(npc.getId(), "p", new PathData(true, List.of(new int[] {1, 5000, 1}))),
                    new SavePathPayload(npc.getId(), "p", new PathData(true, List.of(new int[] {30_000_001, 64, 1}))))) {
                AdminService.savePath(dev, refused);
                assertEquals(List.of(), WaypointPathManager.ids(), refused.name());
                assertEquals("", npc.getProfile().getAssignedPathId(), refused.name());
            }
            // 32 points are accepted, even when they are all the same block.
            AdminService.savePath(dev, new SavePathPayload(npc.getId(), "p", new PathData(true, Collections.nCopies(32,
                    new int[] {1, 64, 1}))));
            assertEquals("mundo:p", npc.getProfile().getAssignedPathId());
        }
    }
}
