package com.evbefen.npcdirector.admin;

import com.evbefen.npcdirector.config.ModConfig;
import com.evbefen.npcdirector.data.QuestRelevance;
import com.evbefen.npcdirector.dialogue.Dialogue;
import com.evbefen.npcdirector.dialogue.DialogueManager;
import com.evbefen.npcdirector.dialogue.DialogueNode;
import com.evbefen.npcdirector.dialogue.DialogueOption;
import com.evbefen.npcdirector.entity.ModEntities;
import com.evbefen.npcdirector.entity.QuestNpcEntity;
import com.evbefen.npcdirector.network.AdminFields;
import com.evbefen.npcdirector.network.ApplyAdminPayload;
import com.evbefen.npcdirector.network.ApplySkinPayload;
import com.evbefen.npcdirector.network.AssignPathPayload;
import com.evbefen.npcdirector.network.DialogueData;
import com.evbefen.npcdirector.network.NetworkingInit;
import com.evbefen.npcdirector.network.OpenAdminPayload;
import com.evbefen.npcdirector.network.PathData;
import com.evbefen.npcdirector.network.SaveDialoguePayload;
import com.evbefen.npcdirector.network.SavePathPayload;
import com.evbefen.npcdirector.util.DebugLog;
import com.evbefen.npcdirector.util.Validate;
import com.evbefen.npcdirector.waypoint.Waypoint;
import com.evbefen.npcdirector.waypoint.WaypointPath;
import com.evbefen.npcdirector.waypoint.WaypointPathManager;
import com.evbefen.npcdirector.world.WorldContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * Autoridad server-side del panel de edición. La seguridad es canEdit: requiere
 * permiso de operador (COMMANDS_GAMEMASTER), modo dev activo y modo creativo. Cada
 * cambio del panel se valida aquí (ids de camino/diálogo, ítems, sonidos, números
 * finitos). Cualquier rechazo se registra con DebugLog.denied y no cambia el NPC.
 */
public class AdminService {

    // Distancia máxima jugador-NPC para abrir o aplicar el panel.
    public static final double MAX_DISTANCE = 8.0;

    // Alcance del rayo con el que se busca el NPC al que mira el jugador.
    public static final double LOOK_DISTANCE = 6.0;

    // Límites del editor de diálogos.
    public static final int MAX_EDITOR_NODES = 16;
    public static final int MAX_EDITOR_COMMANDS = 16;
    public static final int MAX_EDITOR_COMMAND = 256;

    // Espera (en ticks) que se asigna a cada punto de un camino guardado desde el editor.
    public static final int PATH_WAIT_TICKS = 40;

    // Anti-spam del cambio de skin: cooldown por jugador.
    public static final long SKIN_COOLDOWN_TICKS = 10L;
    private static final Map<UUID, Long> SKIN_LAST = new HashMap<>();

    // Asignación de camino por radio: radio en bloques y máximo de NPC afectados.
    public static final double BULK_RADIUS = 16.0D;
    public static final int BULK_MAX_NPCS = 32;

    // Mensaje al chat del jugador y a su panel.
    public static void say(ServerPlayer player, Component message) {
        player.sendSystemMessage(message);
        NetworkingInit.sendPanel(player, message);
    }

    public static boolean isOperator(ServerPlayer player) {
        return player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    // Editar exige operador, modo dev y modo creativo.
    public static boolean canEdit(ServerPlayer player) {
        return isOperator(player) && ModConfig.isDevMode() && player.isCreative();
    }

    // Comprueba permiso, entidad y distancia; devuelve el NPC o null tras registrar
    // el rechazo.
    public static QuestNpcEntity validate(ServerPlayer player, int entityId, String action) {
        if (!canEdit(player)) {
            DebugLog.denied("admin " + action + " denegado por permisos o modo jugador: " + player.getName().getString());
            return null;
        }
        Entity entity = player.level().getEntity(entityId);
        if (!(entity instanceof QuestNpcEntity npc)) {
            DebugLog.denied("admin " + action + " con entidad invalida " + entityId + " de " + player.getName().getString());
            return null;
        }
        if (player.distanceTo(npc) > MAX_DISTANCE) {
            DebugLog.denied("admin " + action + " fuera de distancia de " + player.getName().getString());
            return null;
        }
        return npc;
    }

    public static AdminFields fieldsOf(QuestNpcEntity npc) {
        var p = npc.getProfile();
        List<String> equip = new ArrayList<>();
        // Cada ID de equipo se recorta a 64 caracteres.
        for (var slot : QuestNpcEntity.EQUIP_SLOTS) equip.add(cut(npc.equipId(slot), AdminFields.EQUIP_MAX));
        return new AdminFields(p.getScale(), p.getArmModel(), p.isNameVisible(), p.getNameColor(), equip,
            p.isLookAtPlayer(), p.isStationary(), p.isInvulnerable(), p.getPatrolSpeed(), p.isSitting(),
            cut(p.getGreeting(), AdminFields.GREETING_MAX), p.getGreetRange(),
            cut(p.getSoundId(), AdminFields.SOUND_MAX), p.getSoundVolume(), p.getSoundPitch(), p.isEnabled());
    }

    // Trunca a max caracteres y nunca devuelve null.
    private static String cut(String s, int max) {
        if (s == null) return "";
        return s.length() > max ? s.substring(0, max) : s;
    }

    // Lista de ids de caminos/diálogos para el panel, acotada: se omiten los ids de
    // más de 128 caracteres y se envían como mucho 256.
    private static List<String> shortIds(java.util.Collection<String> ids) {
        // IDs longer than 128 characters are left out of the list entirely, not truncated, so the
        // panel never shows a cut-off ID that doesn't match a real entry.
        return ids.stream().filter(id -> id.length() <= 128).limit(256).collect(java.util.stream.Collectors.toList());
    }

    public static void openFor(ServerPlayer player, QuestNpcEntity npc) {
        if (!canEdit(player)) {
            DebugLog.denied("panel de edicion denegado por permisos o modo jugador: " + player.getName().getString());
            return;
        }
        // Only the open panel sets the hold. apply releases it, while delete, skin and path
        // actions do not.
        npc.holdForEdit(); // el NPC no se mueve mientras se edita
        var p = npc.getProfile();
        NetworkingInit.sendToPlayer(player, new OpenAdminPayload(npc.getId(),
            cut(p.getDisplayName(), 64), p.getQuestRelevance().ordinal(), p.isTargetableByHostiles(),
            cut(p.getAssignedPathId(), 128), cut(p.getAssignedDialogueId(), 128),
            shortIds(WaypointPathManager.ids()),
            shortIds(DialogueManager.ids()),
            cut(p.getSkinName(), ApplySkinPayload.NAME_MAX),
            fieldsOf(npc), ModConfig.isDevMode(),
            // Contenido del camino y del diálogo asignados, para cargarlos en el editor.
            pathDataOf(p.getAssignedPathId()),
            dialogueDataOf(p.getAssignedDialogueId())));
    }

    // Paquete del panel de invocación: sin NPC (id -1), solo ids y campos por defecto.
    public static void openSummonPanel(ServerPlayer player) {
        if (!canEdit(player)) {
            DebugLog.denied("panel de invocacion denegado por permisos o modo jugador: " + player.getName().getString());
            return;
        }
        NetworkingInit.sendToPlayer(player, new OpenAdminPayload(-1, "", 0, false, "", "",
            shortIds(WaypointPathManager.ids()), shortIds(DialogueManager.ids()),
            "", AdminFields.defaults(), ModConfig.isDevMode(), PathData.empty(), DialogueData.empty()));
    }

    public static PathData pathDataOf(String id) {
        WaypointPath path = id == null || id.isEmpty() ? null : WaypointPathManager.get(id);
        if (path == null) return PathData.empty();
        List<int[]> points = new ArrayList<>();
        for (Waypoint wp : path.getPoints()) {
            // Only the first 32 points are sent, the same cap that savePath enforces.
            if (points.size() >= PathData.MAX_POINTS) break;
            points.add(new int[]{wp.getPosition().getX(), wp.getPosition().getY(), wp.getPosition().getZ()});
        }
        return new PathData(path.isLoop(), points);
    }

    // Solo se vuelcan los diálogos del mundo (prefijo "mundo:").
    public static DialogueData dialogueDataOf(String id) {
        // Only IDs starting with "mundo:" are expanded for the editor. Any other assigned dialogue
        // opens with an empty editor.
        if (id == null || !id.startsWith("mundo:")) return DialogueData.empty();
        Dialogue d = DialogueManager.get(id);
        if (d == null) return DialogueData.empty();
        List<DialogueData.Node> nodes = new ArrayList<>();
        for (DialogueNode n : d.getNodes()) {
            if (nodes.size() >= MAX_EDITOR_NODES) break;
            List<DialogueData.Opt> opts = new ArrayList<>();
            for (DialogueOption o : n.getOptions()) {
                if (opts.size() >= DialogueManager.MAX_OPTIONS) break;
                List<String> cmds = o.getCommands() == null ? new ArrayList<>() : new ArrayList<>(o.getCommands());
                opts.add(new DialogueData.Opt(o.getResponseText(), cmds,
                    o.getNextNodeId() == null ? "" : o.getNextNodeId(),
                    o.getSetQuestId() == null ? "" : o.getSetQuestId(),
                    o.getSetQuestState() == null ? "" : o.getSetQuestState()));
            }
            nodes.add(new DialogueData.Node(n.getId(), n.getText(), opts));
        }
        DialogueData data = new DialogueData(nodes);
        // Un diálogo demasiado grande para el paquete no se vuelca.
        return data.estimateBytes() > DialogueData.SAFE_BYTES ? DialogueData.empty() : data;
    }

    // NPC al que mira el jugador dentro de LOOK_DISTANCE: el rayo de la vista se
    // cruza con la caja (algo ampliada) de cada NPC cercano y gana el impacto más
    // próximo. null si no mira a ninguno.
    public static QuestNpcEntity lookedAt(ServerPlayer player) {
        net.minecraft.world.phys.Vec3 eye = player.getEyePosition();
        net.minecraft.world.phys.Vec3 view = player.getViewVector(1.0F).scale(LOOK_DISTANCE);
        net.minecraft.world.phys.Vec3 end = eye.add(view);
        // The search box covers the whole length of the view ray plus one block, so NPCs beside
        // the ray are gathered too. Each one is then confirmed with clip.
        net.minecraft.world.phys.AABB box = player.getBoundingBox().expandTowards(view).inflate(1.0);
        QuestNpcEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (QuestNpcEntity npc : player.level().getEntitiesOfClass(QuestNpcEntity.class, box)) {
            // Each NPC box is enlarged by 0.3 so thin models are easier to aim at. The nearest hit
            // by squared distance wins when boxes overlap.
            java.util.Optional<net.minecraft.world.phys.Vec3> hit = npc.getBoundingBox().inflate(0.3).clip(eye, end);
            if (hit.isPresent()) {
                double d = eye.distanceToSqr(hit.get());
                if (d < bestDist) { bestDist = d; best = npc; }
            }
        }
        return best;
    }

    public static void apply(ServerPlayer player, ApplyAdminPayload payload) {
        QuestNpcEntity npc = validate(player, payload.npcEntityId(), "aplicar");
        if (npc == null) return;
        // The edit hold is released as soon as validation passes, before any field is checked. A
        // payload that gets rejected further down still lets the NPC move again.
        npc.releaseEditHold(); // reactiva movimiento, mirada y control
        var p = npc.getProfile();

        // Solo se exige que el camino/diálogo exista cuando cambia respecto al
        // asignado.
        String pid = payload.pathId();
        String did = payload.dialogueId();
        boolean pathOk = pid.isEmpty() || pid.equals(p.getAssignedPathId()) || WaypointPathManager.ids().contains(pid);
        boolean dlgOk = did.isEmpty() || did.equals(p.getAssignedDialogueId()) || DialogueManager.ids().contains(did);

        AdminFields f = payload.fields();
        // Validación todo-o-nada: nada se toca hasta que todos los campos son válidos.
        if (!pathOk || !dlgOk) { reject(player, "camino o dialogo desconocido"); return; }
        if (!Validate.finite(f.scale()) || !Validate.finite(f.patrolSpeed())
                || !Validate.finite(f.soundVolume()) || !Validate.finite(f.soundPitch())) { reject(player, "numero no valido"); return; }
        if (f.equip().size() != AdminFields.EQUIP_COUNT) { reject(player, "equipo con tamano incorrecto"); return; }
        // Los 6 ítems se validan ANTES de tocar ninguno (setEquip sí muta al instante).
        for (int i = 0; i < AdminFields.EQUIP_COUNT; i++) {
            String id = f.equip().get(i);
            if (!Validate.isClear(id) && Validate.item(id) == null) {
                reject(player, "objeto inexistente en " + QuestNpcEntity.EQUIP_NAMES[i] + ": " + Validate.cleanText(id, 40));
                return;
            }
        }
        // The sound ID is trimmed and lowercased before validation, and the same normalized string
        // is what gets stored. For example, " Entity.Cat.Ambient " is stored as
        // "entity.cat.ambient".
        String sound = f.soundId() == null ? "" : f.soundId().trim().toLowerCase();
        if (!Validate.isClear(sound) && Validate.sound(sound) == null) {
            reject(player, "sonido inexistente: " + Validate.cleanText(sound, 40));
            return;
        }

        // Todo válido: volcar al perfil, acotando cada valor a su rango.
        p.setDisplayName(sanitizeName(payload.name()));
        var rels = QuestRelevance.values();
        // A relevance index outside the range of the enum leaves the current value in place. It is
        // not an error, so the rest of the payload is still applied.
        if (payload.relevance() >= 0 && payload.relevance() < rels.length) p.setQuestRelevance(rels[payload.relevance()]);
        p.setTargetableByHostiles(payload.targetable());
        // The patrol is reset only when the path really changes. Reapplying the panel with the
        // same path keeps the NPC at its current waypoint instead of sending it back to point 0.
        if (!payload.pathId().equals(p.getAssignedPathId())) {
            p.setAssignedPathId(payload.pathId());
            // An idle tick count of -1 is the same value every path change in this class uses when
            // the patrol restarts from point 0.
            npc.setPatrolIndex(0); npc.setPatrolIdleTicks(-1);
        }
        p.setAssignedDialogueId(payload.dialogueId());
        // clampFloat receives a range and a fallback of 1.0. The finite check above has already
        // rejected NaN and infinity, so only out-of-range finite numbers reach the clamp.
        p.setScale(Validate.clampFloat(f.scale(), Validate.SCALE_MIN, Validate.SCALE_MAX, 1.0F));
        // The arm model is clamped to 0..2, the name colour to 0..15 and the greeting range to
        // 1..16 blocks. For example, a colour of 20 is stored as 15.
        p.setArmModel(Math.max(0, Math.min(2, f.armModel())));
        p.setNameVisible(f.nameVisible());
        p.setNameColor(Math.max(0, Math.min(15, f.nameColor())));
        p.setLookAtPlayer(f.lookAtPlayer());
        p.setStationary(f.stationary());
        p.setInvulnerable(f.invulnerable());
        p.setPatrolSpeed(Validate.clampFloat(f.patrolSpeed(), Validate.SPEED_MIN, Validate.SPEED_MAX, 1.0F));
        p.setSitting(f.sitting());
        p.setGreeting(Validate.cleanText(f.greeting(), Validate.GREETING_MAX));
        p.setGreetRange(Math.max(1, Math.min(16, f.greetRange())));
        p.setSoundId(Validate.isClear(sound) ? "" : sound);
        p.setSoundVolume(Validate.clampFloat(f.soundVolume(), 0.0F, 2.0F, 1.0F));
        p.setSoundPitch(Validate.clampFloat(f.soundPitch(), 0.5F, 2.0F, 1.0F));
        // The previous enabled state is captured before it is overwritten, so the output line
        // mentions the state only when it actually changed.
        boolean wasEnabled = p.isEnabled();
        p.setEnabled(f.enabled());
        for (int i = 0; i < AdminFields.EQUIP_COUNT; i++) setEquip(npc, i, f.equip().get(i));
        // setProfile is called again after the fields have been mutated through the profile
        // object, so that every change is applied to the entity in one step.
        npc.setProfile(p);
        say(player, Component.translatableWithFallback("npcdirector.gui.applied", "[NPCDirector] Changes applied"));
        DebugLog.action("admin aplicado por " + player.getName().getString() + " npc=" + npc.getId());
        // Línea en el panel de salida; incluye el estado si cambió.
        com.evbefen.npcdirector.output.OutputService.line("[NPC " + npc.getId()
            + "] panel aplicado por " + player.getName().getString()
            + (wasEnabled != f.enabled() ? " estado=" + (f.enabled() ? "ON" : "OFF") : ""));
    }

    // Asigna o quita SOLO el camino, sin tocar los demás campos. Vacío "" = sin camino.
    //
    // Sin radio: el camino va al NPC del panel. Con radio: a todos los NPC dentro de
    // BULK_RADIUS del jugador (más el del panel), con un máximo de BULK_MAX_NPCS.
    public static void assignPath(ServerPlayer player, AssignPathPayload payload) {
        QuestNpcEntity npc = validate(player, payload.npcEntityId(), "asignar camino");
        if (npc == null) return;
        String pid = payload.pathId() == null ? "" : payload.pathId().trim();
        if (!pid.isEmpty() && !WaypointPathManager.ids().contains(pid)) {
            DebugLog.denied("asignar camino desconocido de " + player.getName().getString() + ": " + Validate.cleanText(pid, 40));
            say(player, Component.translatableWithFallback("npcdirector.gui.path_unknown", "[NPCDirector] Unknown path, nothing changed"));
            return;
        }

        // Destinos: el NPC del panel, o todos los NPC dentro del radio.
        List<QuestNpcEntity> targets = new ArrayList<>();
        if (payload.radius()) {
            net.minecraft.world.phys.AABB area = player.getBoundingBox().inflate(BULK_RADIUS);
            for (QuestNpcEntity v : player.level().getEntitiesOfClass(QuestNpcEntity.class, area)) {
                // The search box is a cube with half-size BULK_RADIUS, so its corners reach past
                // the radius. This distance check trims the targets to a true sphere of 16 blocks.
                if (v.distanceTo(player) <= BULK_RADIUS) targets.add(v);
            }
            // The panel's NPC is always included. It passed validate at up to 8 blocks, but being
            // inside the 16-block sphere is not guaranteed here, since the distances are measured
            // differently.
            if (!targets.contains(npc)) targets.add(npc);
            // The limit is checked after collecting and before changing anything. Above 32 NPCs
            // the whole bulk assignment is refused, rather than applied to the first 32.
            if (targets.size() > BULK_MAX_NPCS) {
                DebugLog.denied("asignar camino a " + targets.size() + " npc rechazado de " + player.getName().getString() + " (limite " + BULK_MAX_NPCS + ")");
                com.evbefen.npcdirector.output.OutputService.line("[NPC] asignar camino rechazado: " + targets.size() + " NPC en radio (limite " + BULK_MAX_NPCS + ")");
                say(player, Component.translatableWithFallback("npcdirector.gui.path_too_many", "[NPCDirector] Refused: %s NPCs within %s blocks (limit %s). Nothing changed", targets.size(), (int) BULK_RADIUS, BULK_MAX_NPCS));
                return;
            }
        } else {
            targets.add(npc);
        }

        for (QuestNpcEntity t : targets) {
            var p = t.getProfile();
            if (!pid.equals(p.getAssignedPathId())) {
                p.setAssignedPathId(pid);
                t.setPatrolIndex(0);       // empezar desde el primer punto
                t.setPatrolIdleTicks(-1);
            }
            t.setProfile(p);
        }
        String shown = pid.isEmpty() ? "-" : pid;
        if (payload.radius()) {
            say(player, Component.translatableWithFallback("npcdirector.gui.path_assigned_all", "[NPCDirector] Path %s assigned to %s NPCs within %s blocks", shown, targets.size(), (int) BULK_RADIUS));
        } else {
            say(player, Component.translatableWithFallback("npcdirector.gui.path_assigned", "[NPCDirector] Path assigned: %s", shown));
        }
        com.evbefen.npcdirector.output.OutputService.line("[NPC " + npc.getId() + "] camino " + shown + " asignado a " + targets.size() + " NPC por " + player.getName().getString());
        DebugLog.action("camino " + shown + " asignado a " + targets.size() + " npc por " + player.getName().getString());
    }

    // Guarda el camino del editor en el contenido del mundo y lo asigna al NPC.
    public static void savePath(ServerPlayer player, SavePathPayload payload) {
        QuestNpcEntity npc = validate(player, payload.npcEntityId(), "guardar camino");
        if (npc == null) return;
        String name = worldName(payload.name());
        PathData path = payload.path();
        if (!WorldContent.validName(name)) {
            rejectEditor(player, "camino", "nombre no valido: " + Validate.cleanText(payload.name(), 40));
            return;
        }
        // A saved path needs 1 to 32 points. That matches the 32 points pathDataOf sends back to
        // the editor, so a saved path reloads whole.
        if (path.points().isEmpty() || path.points().size() > PathData.MAX_POINTS) {
            rejectEditor(player, "camino", "numero de puntos no valido: " + path.points().size());
            return;
        }
        // Formato del WaypointPathManager; coordenadas acotadas a rango de mundo.
        com.google.gson.JsonArray points = new com.google.gson.JsonArray();
        for (int[] c : path.points()) {
            // X and Z must stay within ±30,000,000 and Y within -2048..4096. Any single point
            // outside these bounds rejects the whole save before anything is written to the world
            // content.
            if (Math.abs(c[0]) > 30_000_000 || Math.abs(c[2]) > 30_000_000 || c[1] < -2048 || c[1] > 4096) {
                rejectEditor(player, "camino", "coordenada fuera de rango");
                return;
            }
            com.google.gson.JsonObject point = new com.google.gson.JsonObject();
            point.addProperty("x", c[0]);
            point.addProperty("y", c[1]);
            point.addProperty("z", c[2]);
            point.addProperty("wait", PATH_WAIT_TICKS);
            points.add(point);
        }
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        json.addProperty("loop", path.loop());
        json.add("points", points);

        WorldContent content = WorldContent.get(player.level().getServer());
        // putPath returning false is treated as the storage being full. In that case the NPC's
        // assignment is left untouched.
        if (!content.putPath(name, json.toString())) {
            rejectEditor(player, "camino", "demasiados caminos guardados");
            return;
        }
        // Asignarlo al NPC con prefijo del mundo y reiniciar el patrullaje.
        var profile = npc.getProfile();
        // Paths saved from the editor are referenced as "mundo:" plus the bare name. worldName
        // strips that prefix from input, so "mundo:x" and "x" both save to the same entry.
        String pid = "mundo:" + name;
        if (!pid.equals(profile.getAssignedPathId())) {
            profile.setAssignedPathId(pid);
            npc.setPatrolIndex(0);
            npc.setPatrolIdleTicks(-1);
        }
        npc.setProfile(profile);
        say(player, Component.translatableWithFallback("npcdirector.gui.path_saved", "[NPCDirector] Path saved and assigned: %s", pid));
        com.evbefen.npcdirector.output.OutputService.line("[NPC " + npc.getId() + "] camino guardado " + pid + " puntos=" + path.points().size() + " loop=" + path.loop());
        DebugLog.action("camino de mundo guardado " + pid + " por " + player.getName().getString());
    }

    // Guarda el diálogo del editor en el contenido del mundo y lo asigna al NPC.
    // Guardar un diálogo con comandos exige el permiso COMMANDS_OWNER (nivel 4).
    public static void saveDialogue(ServerPlayer player, SaveDialoguePayload payload) {
        QuestNpcEntity npc = validate(player, payload.npcEntityId(), "guardar dialogo");
        if (npc == null) return;
        String name = worldName(payload.name());
        if (!WorldContent.validName(name)) {
            rejectEditor(player, "dialogo", "nombre no valido: " + Validate.cleanText(payload.name(), 40));
            return;
        }
        List<DialogueData.Node> nodes = payload.dialogue().nodes();
        if (nodes.isEmpty() || nodes.size() > MAX_EDITOR_NODES) {
            rejectEditor(player, "dialogo", "numero de nodos no valido: " + nodes.size());
            return;
        }
        // Node IDs are collected and checked for duplicates first. This lets the "next" links
        // below point at nodes that appear later in the list.
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (DialogueData.Node n : nodes) {
            if (!Validate.nodeId(n.id()) || !ids.add(n.id())) {
                rejectEditor(player, "dialogo", "id de nodo no valido o repetido: " + Validate.cleanText(n.id(), 40));
                return;
            }
        }
        // Guardar comandos en un diálogo exige nivel 4 de operador.
        boolean canSaveCommands = player.permissions().hasPermission(Permissions.COMMANDS_OWNER);

        com.google.gson.JsonArray nodeArr = new com.google.gson.JsonArray();
        for (DialogueData.Node n : nodes) {
            com.google.gson.JsonObject node = new com.google.gson.JsonObject();
            node.addProperty("id", n.id());
            // El texto del nodo admite saltos de línea: limpieza multilínea.
            node.addProperty("text", Validate.cleanMultiline(n.text(), DialogueManager.MAX_TEXT));
            com.google.gson.JsonArray opts = new com.google.gson.JsonArray();
            int optionCount = 0;
            for (DialogueData.Opt o : n.options()) {
                // Options beyond 64 per node are dropped silently, not rejected, matching the
                // 64-option cap in dialogueDataOf.
                if (optionCount++ >= DialogueManager.MAX_OPTIONS) break;
                com.google.gson.JsonObject opt = new com.google.gson.JsonObject();
                String text = Validate.cleanText(o.text(), DialogueManager.MAX_OPTION_TEXT);
                if (text.isEmpty()) {
                    rejectEditor(player, "dialogo", "boton sin texto en el nodo " + n.id());
                    return;
                }
                opt.addProperty("text", text);
                String next = o.next() == null ? "" : o.next().trim();
                if (!next.isEmpty() && !ids.contains(next)) {
                    rejectEditor(player, "dialogo", "siguiente nodo inexistente: " + Validate.cleanText(next, 40));
                    return;
                }
                if (!next.isEmpty()) opt.addProperty("next", next);
                com.google.gson.JsonArray cmds = new com.google.gson.JsonArray();
                for (String raw : o.commands()) {
                    String cmd = Validate.cleanText(raw, MAX_EDITOR_COMMAND);
                    // A leading slash is removed, so "/say hi" is stored as "say hi". Commands
                    // that are empty after cleaning are skipped and do not count toward the limit
                    // of 16.
                    if (cmd.startsWith("/")) cmd = cmd.substring(1).trim();
                    if (cmd.isEmpty()) continue;
                    // Commands beyond the limit are dropped silently. The level-4 check below only
                    // looks at whether any command survived.
                    if (cmds.size() >= MAX_EDITOR_COMMANDS) break;
                    cmds.add(cmd);
                }
                if (cmds.size() > 0) {
                    if (!canSaveCommands) {
                        rejectEditor(player, "dialogo", "comandos requieren permiso de nivel 4");
                        say(player, Component.translatableWithFallback("npcdirector.gui.need_level4", "[NPCDirector] Saving commands in a dialogue requires operator permission level 4"));
                        return;
                    }
                    opt.add("commands", cmds);
                }
                String questId = o.questId() == null ? "" : o.questId().trim();
                String questState = o.questState() == null ? "" : o.questState().trim();
                // A quest ID and a quest state must be given together. When both are empty, the
                // option simply has no setQuest entry.
                if (!(questId.isEmpty() && questState.isEmpty())) {
                    if (!Validate.questToken(questId) || !Validate.questToken(questState)) {
                        rejectEditor(player, "dialogo", "mision o estado no validos");
                        return;
                    }
                    com.google.gson.JsonObject q = new com.google.gson.JsonObject();
                    q.addProperty("quest", questId);
                    q.addProperty("state", questState);
                    opt.add("setQuest", q);
                }
                opts.add(opt);
            }
            node.add("options", opts);
            nodeArr.add(node);
        }
        com.google.gson.JsonObject dialogueJson = new com.google.gson.JsonObject();
        dialogueJson.add("nodes", nodeArr);

        WorldContent content = WorldContent.get(player.level().getServer());
        if (!content.putDialogue(name, dialogueJson.toString())) {
            rejectEditor(player, "dialogo", "demasiados dialogos guardados");
            return;
        }
        // Asignarlo al NPC con prefijo del mundo.
        var profile = npc.getProfile();
        profile.setAssignedDialogueId("mundo:" + name);
        npc.setProfile(profile);
        say(player, Component.translatableWithFallback("npcdirector.gui.dialogue_saved", "[NPCDirector] Dialogue saved and assigned: %s", "mundo:" + name));
        com.evbefen.npcdirector.output.OutputService.line("[NPC " + npc.getId() + "] dialogo guardado mundo:" + name + " nodos=" + nodes.size());
        DebugLog.action("dialogo de mundo guardado mundo:" + name + " por " + player.getName().getString());
    }

    // Nombre del editor sin el prefijo "mundo:" si viene ya con él.
    private static String worldName(String raw) {
        String name = raw == null ? "" : raw.trim();
        String prefix = "mundo:";
        return name.startsWith(prefix) ? name.substring(prefix.length()) : name;
    }

    // Rechazo del editor: lo registra y avisa al jugador en el panel.
    private static void rejectEditor(ServerPlayer player, String what, String reason) {
        DebugLog.denied("guardar " + what + " rechazado de " + player.getName().getString() + ": " + reason);
        com.evbefen.npcdirector.output.OutputService.line("[NPC] guardar " + what + " rechazado: " + reason);
        say(player, Component.translatableWithFallback("npcdirector.gui.editor_rejected", "[NPCDirector] The server refused to save the %s: invalid data or no permission (see the output panel or the log)", what));
    }

    // Rechazo del apply: registra el motivo y avisa al jugador.
    private static void reject(ServerPlayer player, String reason) {
        DebugLog.denied("admin aplicar rechazado de " + player.getName().getString() + ": " + reason);
        com.evbefen.npcdirector.output.OutputService.line("[NPC] panel rechazado: " + reason);
        say(player, Component.translatableWithFallback("npcdirector.gui.rejected", "[NPCDirector] Invalid data (unknown path, dialogue, item or sound), changes rejected"));
    }

    // Pone o quita el ítem del slot index desde su ID. Vacío/none = quitar (solo si había).
    // Devuelve false si el índice o el ID no son válidos.
    public static boolean setEquip(QuestNpcEntity npc, int index, String idRaw) {
        if (index < 0 || index >= QuestNpcEntity.EQUIP_SLOTS.length) return false;
        net.minecraft.world.entity.EquipmentSlot slot = QuestNpcEntity.EQUIP_SLOTS[index];
        if (Validate.isClear(idRaw)) {
            // setEquip is only called when something changes: an empty slot is not cleared again,
            // and a slot already holding the same item is not replaced.
            if (!npc.getItemBySlot(slot).isEmpty()) npc.setEquip(slot, ItemStack.EMPTY);
            return true;
        }
        net.minecraft.world.item.Item item = Validate.item(idRaw);
        if (item == null) return false;
        // Items are compared by type only. An existing stack of the same item keeps its count and
        // components.
        if (npc.getItemBySlot(slot).getItem() != item) {
            npc.setEquip(slot, new ItemStack(item));
        }
        return true;
    }

    // Destino de avisos asíncronos (resolución de skin): al jugador que lo pidió (si
    // sigue online) y al log. Se captura el UUID y se busca al jugador al enviar,
    // para no retener un ServerPlayer caducado.
    public static java.util.function.Consumer<Component> notifier(ServerPlayer player, MinecraftServer server) {
        // Messages resolve the player by UUID every time they are sent. If the player has logged
        // out, the message only goes to the log.
        if (player != null) {
            UUID uuid = player.getUUID();
            return message -> {
                ServerPlayer p = server.getPlayerList().getPlayer(uuid);
                if (p != null) say(p, message);
                com.evbefen.npcdirector.NpcDirector.LOGGER.info("[NPCDirector] {}", message.getString());
            };
        }
        // Sin jugador: los avisos van a todos los operadores online.
        return message -> {
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                if (isOperator(p)) say(p, message);
            }
            com.evbefen.npcdirector.NpcDirector.LOGGER.info("[NPCDirector] {}", message.getString());
        };
    }

    // Cambia la skin de un NPC por nombre de jugador; los avisos van a notify.
    // Con nombre vacío o "none" vuelve a la skin por defecto.
    public static boolean startSkin(QuestNpcEntity npc, String skinNameRaw,
            java.util.function.Consumer<Component> notify) {
        String name = skinNameRaw == null ? "" : skinNameRaw.trim();
        // An empty name or "none", in any case, counts as a reset. This matches the check in
        // applySkin, so both paths behave the same way.
        if (name.isEmpty() || name.equalsIgnoreCase("none")) {
            npc.clearSkin();
            notify.accept(Component.translatableWithFallback("npcdirector.skin.cleared", "[NPCDirector] Skin reset to the default one"));
            return true;
        }
        if (!Validate.validSkinName(name)) {
            notify.accept(Component.translatableWithFallback("npcdirector.skin.invalid", "[NPCDirector] Invalid skin name: use 1 to 16 letters, digits or _"));
            return false;
        }
        // Guardar el nombre y borrar los datos de la skin anterior.
        var profile = npc.getProfile();
        profile.setSkinName(name);
        // The old texture, UUID and PNG are cleared before resolving, so the previous skin is not
        // kept while the new one is looked up.
        profile.setSkinTexture("");
        profile.setSkinUuid("");
        profile.setSkinPng("");
        npc.setProfile(profile);
        notify.accept(Component.translatableWithFallback("npcdirector.skin.resolving", "[NPCDirector] Looking up the skin of %s...", name));
        npc.resolveSkin(notify);
        return true;
    }

    // Aplica la skin pedida desde el panel: valida permiso, distancia y nombre,
    // limita el ritmo por jugador y delega en startSkin().
    public static void applySkin(ServerPlayer player, ApplySkinPayload payload) {
        QuestNpcEntity npc = validate(player, payload.npcEntityId(), "skin");
        if (npc == null) return;

        String name = payload.skinName() == null ? "" : payload.skinName().trim();
        // Un nombre no vacío pero inválido se deniega sin tocar nada.
        if (!name.isEmpty() && !name.equalsIgnoreCase("none") && !Validate.validSkinName(name)) {
            DebugLog.denied("admin skin nombre no valido de " + player.getName().getString() + ": " + Validate.cleanText(name, 40));
            say(player, Component.translatableWithFallback("npcdirector.skin.invalid", "[NPCDirector] Invalid skin name: use 1 to 16 letters, digits or _"));
            return;
        }
        // Limitar el ritmo por jugador (ver SKIN_COOLDOWN_TICKS).
        long now = player.level().getGameTime();
        Long last = SKIN_LAST.get(player.getUUID());
        // The cooldown only applies when the stored tick is not in the future (now >= last). If
        // game time went backwards, for example after a world change, an old entry would otherwise
        // block skin changes forever. In that case the request is allowed and the entry is
        // overwritten.
        if (last != null && now >= last && now - last < SKIN_COOLDOWN_TICKS) {
            DebugLog.denied("admin skin demasiado rapido de " + player.getName().getString());
            say(player, Component.translatableWithFallback("npcdirector.skin.too_fast", "[NPCDirector] Wait a moment before changing the skin again"));
            return;
        }
        // The tick is recorded before startSkin runs. A request that is denied after this point,
        // or that fails inside startSkin, still counts toward the cooldown.
        SKIN_LAST.put(player.getUUID(), now);
        // Cleanup only runs once the map holds more than 64 players. It drops the entries whose
        // cooldown has already expired, so the map stays small without a sweep on every call.
        // Entries with a future tick are also kept, because now - t is negative for them.
        if (SKIN_LAST.size() > 64) SKIN_LAST.values().removeIf(t -> now - t >= SKIN_COOLDOWN_TICKS);

        startSkin(npc, name, notifier(player, player.level().getServer()));
        DebugLog.action("admin skin por " + player.getName().getString() + " npc=" + npc.getId()
            + " nombre=" + name);
    }

    public static String sanitizeName(String raw) {
        return Validate.cleanText(raw, 64);
    }

    public static void delete(ServerPlayer player, int entityId) {
        QuestNpcEntity npc = validate(player, entityId, "eliminar");
        if (npc == null) return;
        // The NPC is discarded once validate succeeds. No hold or path state needs to be released
        // first.
        npc.discard();
        say(player, Component.translatableWithFallback("npcdirector.gui.deleted", "[NPCDirector] NPC deleted"));
        DebugLog.action("admin eliminado npc por " + player.getName().getString());
    }

    // Invoca un NPC en la posición del jugador y abre su panel de edición.
    public static void summon(ServerPlayer player) {
        if (!canEdit(player)) {
            DebugLog.denied("admin invocar denegado por permisos: " + player.getName().getString());
            return;
        }
        net.minecraft.server.level.ServerLevel level = player.level();
        QuestNpcEntity npc = ModEntities.QUEST_NPC.create(level, net.minecraft.world.entity.EntitySpawnReason.COMMAND);
        // If entity creation returns null, the summon is dropped without any message to the
        // player.
        if (npc == null) return;
        // The NPC is placed at the player's position facing the player's yaw, with its pitch set
        // to 0.
        npc.snapTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), 0f);
        npc.finalizeSpawn(level, level.getCurrentDifficultyAt(player.blockPosition()),
                net.minecraft.world.entity.EntitySpawnReason.COMMAND, null);
        level.addFreshEntity(npc);
        say(player, Component.translatableWithFallback("npcdirector.gui.summoned", "[NPCDirector] NPC summoned"));
        DebugLog.action("admin invocado npc por " + player.getName().getString());
        openFor(player, npc); // panel con los campos del NPC nuevo
    }
}
