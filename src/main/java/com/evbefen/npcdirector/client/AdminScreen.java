/*
 * Builds the client-side admin panel for one NPC from the server's opening payload and sends edits
 * back as separate network payloads: apply, skin, path assignment, path save, dialogue save,
 * delete and summon. Every editable value is kept in screen fields, so it survives
 * rebuildWidgets(), which clears the widgets and runs init() again after almost every button
 * press. Each init() works out the panel geometry, then lays out the header, the tab buttons and
 * the active tab's rows on a 30-pixel grid, creating widgets only for rows that fit the current
 * scroll. Labels, help regions and list boxes collected during init() are painted later in
 * extractRenderState(). A negative entity id turns the screen into a three-button summon menu, and
 * command output arrives through the static pushOutput() while the output tab holds a
 * subscription.
 */
package com.evbefen.npcdirector.client;

import com.evbefen.npcdirector.network.AdminFields;
import com.evbefen.npcdirector.network.ApplyAdminPayload;
import com.evbefen.npcdirector.network.ApplySkinPayload;
import com.evbefen.npcdirector.network.AssignPathPayload;
import com.evbefen.npcdirector.network.DeleteNpcPayload;
import com.evbefen.npcdirector.network.DialogueData;
import com.evbefen.npcdirector.network.OpenAdminPayload;
import com.evbefen.npcdirector.network.OutputSubscribePayload;
import com.evbefen.npcdirector.network.PathData;
import com.evbefen.npcdirector.network.SaveDialoguePayload;
import com.evbefen.npcdirector.network.SavePathPayload;
import com.evbefen.npcdirector.network.SummonNpcPayload;
import com.evbefen.npcdirector.util.Validate;
import com.evbefen.npcdirector.world.WorldContent;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/** Panel de administración de un NPC: pestañas general, movimiento, habla,
 *  aspecto y salida de comandos. Con un id de entidad negativo solo muestra
 *  el panel de invocación. */
public class AdminScreen extends Screen {
    /**
     * Stored choices are positions in these key arrays. The constructor clamps relevance and arm
     * to 0..2 so they stay inside the three-entry arrays, and reordering an array changes what a
     * stored value means.
     */
    private static final String[] RELEVANCE_KEYS = {"none", "indirect", "main"};
    private static final String[] ARM_KEYS = {"auto", "wide", "slim"};
    private static final String[] SLOT_KEYS = {"mainhand", "offhand", "head", "chest", "legs", "feet"};
    /**
     * Entry 0 ("general") never gets a button of its own: buildTabs() starts at index 1, and
     * general is reached by pressing the selected tab again.
     */
    private static final String[] TAB_KEYS = {"general", "move", "talk", "look", "out"};
    private static final String[] SUB_KEYS = {"look", "gear", "sound"};

    /**
     * Shown in the label and tooltip of the radius-assign button; the assignment payload itself
     * carries only a true/false flag.
     */
    private static final int RADIUS = 16;
    /**
     * These values match positions in TAB_KEYS, which buildTabs() relies on when it compares the
     * loop index with tab.
     */
    private static final int TAB_GENERAL = 0, TAB_MOVE = 1, TAB_TALK = 2, TAB_LOOK = 3, TAB_OUT = 4;
    /**
     * The third sub-tab (sound) has no constant; the default branch of buildLookTab() handles it.
     */
    private static final int SUB_LOOK = 0, SUB_GEAR = 1;
    /** Alto de cada fila de la cuadrícula del contenido. */
    private static final int ROW_H = 30;
    /** Líneas de salida que se conservan en el cliente. */
    private static final int OUTPUT_MAX = 100;
    /**
     * The header band is painted at y 6 with a height of 22, behind the name box and the buttons
     * that init() places at y 7 and 8.
     */
    private static final int HEADER_Y = 6;
    private static final int HEADER_H = 22;
    /**
     * Opaque dark grey used for every label, because labels sit on the light grey body.
     */
    private static final int TEXT_DARK = 0xFF202020;

    /** Salida de comandos recibida del servidor. Estática para sobrevivir a
     *  la reconstrucción de la pantalla; solo guarda las últimas líneas. */
    private static final java.util.List<String> OUTPUT = new java.util.ArrayList<>();

    /** Valor numérico editable con -/+ y caja de texto (acepta coma o punto),
     *  acotado a [min, max] y redondeado a dos decimales si no es entero. */
    private static final class Num {
        /**
         * After set() has run, value holds a clamped and rounded number; the constructor stores
         * its argument raw, so callers call set() right after building a Num.
         */
        double value;
        final double min, max, step;
        final boolean integer;

        Num(double value, double min, double max, double step, boolean integer) {
            this.value = value;
            this.min = min;
            this.max = max;
            this.step = step;
            this.integer = integer;
        }

        /**
         * Clamps to [min, max] first, then rounds. Example: volume (0..2, decimal) set(0.456)
         * gives Math.round(45.6) = 46, so 0.46; greetRange (1..16, integer) set(20.4) clamps to
         * 16.
         */
        void set(double requested) {
            double v = Math.max(min, Math.min(max, requested));
            this.value = integer ? Math.round(v)
                    : Math.round(v * 100.0) / 100.0;
        }

        /**
         * Integer values print without decimals, for example "16". Others always print two
         * decimals with a dot in Locale.ROOT, for example "0.50", whatever the player's locale.
         */
        String text() {
            return integer ? Integer.toString((int) value)
                    : String.format(java.util.Locale.ROOT, "%.2f", value);
        }
    }

    /** Estado editable de una opción de diálogo; sobrevive al paso entre la
     *  lista de botones y su editor. */
    private static final class OptState {
        /**
         * commands holds one command per line so it can sit in a multi-line box; saveDialogue()
         * splits it back into a list.
         */
        String text = "", commands = "", next = "", questId = "", questState = "";
    }

    /** Nodo del árbol de conversación mientras el panel está abierto. */
    private static final class NodeState {
        /**
         * id stays fixed once the node is created; only text and the option list change while the
         * panel is open.
         */
        String id, text = "";
        final java.util.List<OptState> opts = new java.util.ArrayList<>();

        NodeState(String id) {
            this.id = id;
        }
    }

    /**
     * Index into TAB_KEYS; selectTab() changes it and resets scroll, editing and status.
     */
    private int tab = TAB_GENERAL;
    /**
     * Remembered while switching main tabs, so returning to the look tab reopens the same sub-tab.
     */
    private int subTab = SUB_LOOK;
    /**
     * scroll is the first visible grid row, maxRows the total rows reserved by the last build, and
     * visibleRows how many rows fit between contentTop() and the bottom of the body.
     */
    private int scroll = 0, maxRows = 0, visibleRows = 4;
    /**
     * deleteArmed marks the first delete press, subscribed records an output subscription that was
     * sent, pendingRebuild defers a rebuild to tick(), scrollEnd asks init() to jump to the last
     * row, and importing blocks a second skin picker.
     */
    private boolean deleteArmed, subscribed, pendingRebuild, scrollEnd, importing;
    /**
     * The last skin name sent to the server; apply() compares against it so an unchanged skin is
     * not sent again.
     */
    private String skinApplied;
    /**
     * Index into pathChoices shown by the path selector; pathChoice() clamps it before use.
     */
    private int pathSel = 0;
    /**
     * Entry 0 is always "" for no path, followed by the server's paths and any path saved in this
     * session.
     */
    private final java.util.List<String> pathChoices = new java.util.ArrayList<>();
    /**
     * Message shown at the foot of the body on every tab except output; it is cleared on tab
     * changes and replaced by save actions and showServerMessage().
     */
    private Component status = Component.empty();

    /** Geometría del panel, calculada en init(). */
    private int leftX, mainW, bodyTop, bodyBottom;

    /* Borrador de los valores del NPC; apply() los envía todos juntos. */
    private String name, path, dialogue, skin;
    /**
     * 0..2, an index into RELEVANCE_KEYS; the relevance button cycles it and wraps to 0.
     */
    private int relevance;
    private boolean enabled, targetable;
    private final Num scale;
    private int arm;
    private boolean nameVisible;
    /**
     * 0..15; the colour button cycles through all sixteen values.
     */
    private int nameColor;
    /**
     * One slot per equipment position, in SLOT_KEYS order; the constructor pads missing entries
     * with "".
     */
    private final String[] equip = new String[AdminFields.EQUIP_COUNT];
    private boolean lookAt, stationary, invulnerable, sitting;
    private final Num speed;
    private String greeting, soundId;
    private final Num greetRange, volume, pitch;
    /** Editor de rutas. */
    private String pathName;
    private boolean pathLoop;
    /**
     * Points are kept as three strings (x, y, z) so the coordinate boxes can hold half-typed or
     * pasted text; savePath() turns them into integers.
     */
    private final java.util.List<String[]> points = new java.util.ArrayList<>();
    private String dialogueName;
    private final java.util.List<NodeState> nodes = new java.util.ArrayList<>();
    /**
     * node is the index of the dialogue node being shown; editing is the option index open in the
     * option editor, or -1 for the node view.
     */
    private int node = 0, editing = -1;

    /* Rótulos, zonas de ayuda y cajas de listas del frame en curso,
       rehechos en cada init(). */
    private record Region(int x, int y, int w, int h, Component tip) {}

    /**
     * A text to paint at a fixed position; the list is filled during init() and drawn in
     * extractRenderState().
     */
    private record Label(int x, int y, Component text, int color) {}

    /**
     * Help areas for labels and lists; the first one under the mouse gets a tooltip after the
     * widgets are drawn.
     */
    private final java.util.List<Region> regions = new java.util.ArrayList<>();
    private final java.util.List<Label> labels = new java.util.ArrayList<>();
    /**
     * Each entry is {x, y, w, h}. emptyBoxes become light boxes with a message; listBoxes get a
     * dark framed background behind an IdList.
     */
    private final java.util.List<int[]> emptyBoxes = new java.util.ArrayList<>();
    private final java.util.List<int[]> listBoxes = new java.util.ArrayList<>();
    /**
     * Matched to emptyBoxes by index, so both lists must always grow together, as buildList()
     * does.
     */
    private final java.util.List<Component> emptyTexts = new java.util.ArrayList<>();

    /**
     * Copies every value from the payload into editable fields, clamping index-like values and
     * turning path points and dialogue nodes into string-based editor state.
     */
    public AdminScreen(OpenAdminPayload data) {
        // The title depends only on the sign of the entity id: a negative id selects the summon
        // title.
        super(ClientLang.tr(data.npcEntityId() < 0
            ? "npcdirector.gui.summon_title" : "npcdirector.gui.title"));
        this.data = data;
        var f = data.fields();
        this.name = data.name();
        this.enabled = f.enabled();
        // Clamped into the three relevance keys; a received 5 becomes 2 and -1 becomes 0.
        this.relevance = Math.max(0, Math.min(2, data.relevance()));
        this.targetable = data.targetable();
        this.path = data.pathId();
        this.dialogue = data.dialogueId();
        this.skin = data.skinName();
        this.skinApplied = data.skinName();

        /* "" = sin ruta, luego las del servidor. Una ruta asignada que no
           está en la lista también se añade. */
        pathChoices.add("");
        // Server paths come after the leading "" entry, so "no path" is always index 0.
        pathChoices.addAll(data.paths());
        if (!data.pathId().isEmpty() && !pathChoices.contains(data.pathId())) {
            pathChoices.add(data.pathId());
        }
        // An empty pathId matches the leading "", so an NPC without a path starts at index 0.
        pathSel = Math.max(0, pathChoices.indexOf(data.pathId()));

        this.scale = new Num(f.scale(), Validate.SCALE_MIN, Validate.SCALE_MAX, 0.1, false);
        // The constructor stored the raw scale; set() clamps it to the scale limits and rounds it
        // to two decimals. The same pattern repeats for speed, greetRange, volume and pitch.
        scale.set(f.scale());
        this.arm = Math.max(0, Math.min(2, f.armModel()));
        this.nameVisible = f.nameVisible();
        // Kept inside the 16 colour keys used by buildLook().
        this.nameColor = Math.max(0, Math.min(15, f.nameColor()));
        for (int i = 0; i < AdminFields.EQUIP_COUNT; i++) {
            // A shorter list leaves the remaining slots as ""; entries beyond EQUIP_COUNT are
            // ignored.
            equip[i] = i < f.equip().size() ? f.equip().get(i) : "";
        }
        this.lookAt = f.lookAtPlayer();
        this.stationary = f.stationary();
        this.invulnerable = f.invulnerable();
        this.sitting = f.sitting();
        this.speed = new Num(f.patrolSpeed(), Validate.SPEED_MIN, Validate.SPEED_MAX, 0.1, false);
        speed.set(f.patrolSpeed());
        this.greeting = f.greeting();
        this.greetRange = new Num(f.greetRange(), 1, 16, 1, true);
        greetRange.set(f.greetRange());
        this.soundId = f.soundId();
        this.volume = new Num(f.soundVolume(), 0.0, 2.0, 0.1, false);
        volume.set(f.soundVolume());
        this.pitch = new Num(f.soundPitch(), 0.5, 2.0, 0.1, false);
        pitch.set(f.soundPitch());

        // Removes the six-character "mundo:" prefix from a world path id, so "mundo:camino" gives
        // "camino". Any other id yields "ruta_" plus the entity id, clamped at 0, so entity 42
        // gives "ruta_42" and summon mode gives "ruta_0".
        this.pathName = data.pathId().startsWith("mundo:")
            ? data.pathId().substring(6) : "ruta_" + Math.max(0, data.npcEntityId());
        this.pathLoop = data.pathData().loop();
        for (var p : data.pathData().points()) {
            // Each point is copied as three strings so it can be edited in the coordinate boxes.
            points.add(new String[] {String.valueOf(p[0]), String.valueOf(p[1]), String.valueOf(p[2])});
        }
        // Same naming rule as the path: the "mundo:" prefix is removed, otherwise "dlg_" plus the
        // entity id.
        this.dialogueName = data.dialogueId().startsWith("mundo:")
            ? data.dialogueId().substring(6) : "dlg_" + Math.max(0, data.npcEntityId());
        for (var n : data.dialogueData().nodes()) {
            var ns = new NodeState(n.id());
            ns.text = n.text();
            for (var o : n.options()) {
                var os = new OptState();
                os.text = o.text();
                // Commands are joined with newlines for the multi-line commands box.
                os.commands = String.join("\n", o.commands());
                os.next = o.next();
                os.questId = o.questId();
                os.questState = o.questState();
                ns.opts.add(os);
            }
            nodes.add(ns);
        }
        // Guarantees at least one node, so current() and the node arrows never work on an empty
        // list; nothing in this screen removes nodes.
        if (nodes.isEmpty()) {
            nodes.add(new NodeState("inicio"));
        }
    }

    /**
     * The opening payload; it provides the entity id for every request and the lists for the
     * dialogue picker.
     */
    private final OpenAdminPayload data;

    /** Añade líneas de salida y descarta las más antiguas por encima de OUTPUT_MAX. */
    public static void pushOutput(java.util.List<String> lines) {
        // Appends first, then trims from the front. Example: 95 stored lines plus 10 new ones make
        // 105, so the 5 oldest are removed and 100 remain.
        OUTPUT.addAll(lines);
        while (OUTPUT.size() > OUTPUT_MAX) {
            OUTPUT.remove(0);
        }
    }

    private boolean summon() {
        return data.npcEntityId() < 0;
    }

    private boolean wide() {
        // At 430 pixels or more the tabs become a column to the right of the panel; below that
        // they become a row above the body.
        return width >= 430;
    }

    /** Primera fila del contenido; la pestaña de aspecto deja sitio a sus subpestañas. */
    private int contentTop() {
        // Example: bodyTop 30 gives 38 on most tabs and 62 on the look tab, where the sub-tab
        // buttons sit at bodyTop + 8.
        return bodyTop + 8 + (tab == TAB_LOOK ? 24 : 0);
    }

    private boolean editorTab() {
        return tab != TAB_GENERAL;
    }

    /**
     * Content left edge: 16 pixels inside the panel on editor tabs, which draw an inner frame 8
     * pixels in, and 6 pixels on the general tab.
     */
    private int cl() {
        return leftX + (editorTab() ? 16 : 6);
    }

    /**
     * Content width, narrowed by 40 on editor tabs to fit the inner frame and the scroll arrows,
     * and by 24 on the general tab.
     */
    private int cw() {
        return mainW - (editorTab() ? 40 : 24);
    }

    /** Y en pantalla de una fila, según el desplazamiento actual. */
    private int rowY(int row) {
        // Example: contentTop 38, scroll 2, row 5 gives 38 + 3 * 30 = 128. Rows above scroll would
        // get negative offsets, but vis() keeps them from being built.
        return contentTop() + (row - scroll) * ROW_H;
    }

    private boolean vis(int row, int span) {
        // A block is visible when it starts at or below scroll and its end, capped at visibleRows,
        // fits the window. Example: visibleRows 4, scroll 2: row 5 with span 1 gives 6 <= 6
        // (visible), row 6 gives 7 > 6 (hidden).
        return row >= scroll && row + Math.min(span, visibleRows) <= scroll + visibleRows;
    }

    private static Component t(String sub) {
        // Short form for the translated "npcdirector.gui." keys.
        return ClientLang.tr("npcdirector.gui." + sub);
    }

    @Override
    protected void init() {
        // init() runs again on every rebuild, so the lists gathered for painting must be emptied
        // first or they would fill with duplicates.
        regions.clear();
        labels.clear();
        emptyBoxes.clear();
        listBoxes.clear();
        emptyTexts.clear();
        int cx = width / 2;
        if (summon()) {
            /* Sin NPC todavía: solo invocar, cerrar e idioma. */
            addRenderableWidget(HoverButton.hoverBuilder(t("summon"),
                    b -> {
                        // The summon request needs no NPC id; the screen closes right away.
                        ClientNet.send(new SummonNpcPayload());
                        onClose();
                    })
                .bounds(cx - 100, height / 2 - 20, 200, 20)
                .tooltip(Tooltip.create(t("summon.tip"))).build());
            addRenderableWidget(HoverButton.hoverBuilder(t("close"),
                    b -> onClose()).bounds(cx - 100, height / 2 + 6, 200, 20).build());
            addRenderableWidget(HoverButton.hoverBuilder(
                    ClientLang.tr("npcdirector.gui.lang.button", ClientLang.label()),
                    b -> {
                        ClientLang.cycle();
                        // Rebuilding after switching language makes every button label be created
                        // again in the new language.
                        rebuildWidgets();
                    })
                .bounds(cx - 100, height / 2 + 32, 200, 20)
                .tooltip(Tooltip.create(
                    ClientLang.tr("npcdirector.gui.lang.tip", ClientLang.label()))).build());
            return;
        }

        // Example: width 500 is wide, so tabsW 128, mainW = min(300, 500 - 128 - 16) = 300, fullW
        // 432, leftX 34, bodyTop 30. Width 320 is narrow, so mainW = min(300, 312) = 300, leftX
        // 10, bodyTop 52 to leave room for the tab row.
        int tabsW = wide() ? 128 : 0;
        mainW = Math.max(150, Math.min(300, width - tabsW - (wide() ? 16 : 8)));
        int fullW = mainW + (wide() ? 4 + tabsW : 0);
        leftX = Math.max(2, (width - fullW) / 2);
        bodyTop = 30 + (wide() ? 0 : 22);
        bodyBottom = height - 30;
        // contentTop() reads bodyTop, so this line must follow the bodyTop assignment. Example:
        // height 260, bodyBottom 230, contentTop 38 give (230 - 6 - 38) / 30 = 6 rows.
        visibleRows = Math.max(1, (bodyBottom - 6 - contentTop()) / ROW_H);

        buildHeader();
        buildTabs(tabsW);

        // The build methods only raise maxRows through reserveRows(), so it must start again from
        // 0 on each pass.
        maxRows = 0;
        switch (tab) {
        case TAB_GENERAL -> buildGeneral();
        case TAB_MOVE -> buildMove();
        case TAB_TALK -> buildTalk();
        case TAB_LOOK -> buildLookTab();
        default -> buildOutput();
        }

        /* El número de filas solo se conoce tras construir: quien añade algo
           al final pide bajar hasta el fondo y se reconstruye una vez más. */
        int atBottom = Math.max(0, maxRows - visibleRows);
        if (scrollEnd) {
            scrollEnd = false;
            // The nested rebuild already builds the whole screen. Returning stops this outer pass
            // from adding the scroll and bottom buttons a second time.
            if (scroll != atBottom) {
                scroll = atBottom;
                rebuildWidgets();
                return;
            }
        }
        /* Desplazamiento fuera de rango: se acota y se reconstruye. */
        int clamped = Math.max(0, Math.min(atBottom, scroll));
        // Needed when content shrinks, for example after a point is removed while scrolled to the
        // bottom; otherwise the window would show empty rows past the end.
        if (clamped != scroll) {
            scroll = clamped;
            rebuildWidgets();
            return;
        }

        /* Flechas de desplazamiento solo cuando no cabe todo. */
        if (maxRows > visibleRows && tab != TAB_OUT) {
            int arrowX = leftX + mainW - 16;
            addRenderableWidget(HoverButton.hoverBuilder(
                Component.literal("^"), b -> scrollBy(-1))
                .bounds(arrowX, contentTop(), 12, 14)
                .tooltip(Tooltip.create(t("scroll.tip"))).build());
            addRenderableWidget(HoverButton.hoverBuilder(
                Component.literal("v"), b -> scrollBy(1))
                .bounds(arrowX, contentTop() + 16, 12, 14)
                .tooltip(Tooltip.create(t("scroll.tip"))).build());
        }

        // Example: mainW 300 gives colW 260, three buttons of (260 - 8) / 3 = 84 pixels with
        // 4-pixel gaps, starting 20 pixels in from leftX.
        int by = height - 26;
        int colW = Math.min(mainW, 260);
        int bw = (colW - 8) / 3;
        int bx = leftX + (mainW - colW) / 2;
        addRenderableWidget(HoverButton.hoverBuilder(t("apply"),
                b -> apply()).bounds(bx, by, bw, 20)
            .tooltip(Tooltip.create(t("apply.tip"))).build());
        addRenderableWidget(HoverButton.hoverBuilder(t("close"),
                b -> onClose()).bounds(bx + bw + 4, by, bw, 20)
            .tooltip(Tooltip.create(t("close.tip"))).build());
        /* Borrar pide una segunda pulsación de confirmación. */
        addRenderableWidget(HoverButton.hoverBuilder(
                t(deleteArmed ? "delete_confirm" : "delete"), b -> {
                    if (!deleteArmed) {
                        deleteArmed = true;
                        b.setMessage(t("delete_confirm"));
                        return;
                    }
                    ClientNet.send(new DeleteNpcPayload(data.npcEntityId()));
                    onClose();
                })
            .bounds(bx + 2 * (bw + 4), by, bw, 20)
            .tooltip(Tooltip.create(t("delete.tip"))).build());
    }

    private void buildHeader() {
        // Example: mainW 300 gives stateW 96, langW 38 and nameW 300 - 96 - 38 - 16 = 150 for the
        // name box.
        int stateW = Math.min(96, mainW / 3);
        int langW = mainW < 200 ? 30 : 38;
        int nameW = mainW - stateW - langW - 16;
        EditBox box = new EditBox(font, leftX + 4, 8, nameW, 18, t("name"));
        box.setMaxLength(64);
        box.setHint(t("name.hint"));
        box.setValue(name);
        box.setTooltip(Tooltip.create(t("name.tip")));
        // The responder writes each keystroke into name, so the typed text survives rebuilds and
        // reaches apply().
        box.setResponder(s -> name = s);
        addRenderableWidget(box);

        /* Botón de idioma con la etiqueta corta. */
        addRenderableWidget(HoverButton.hoverBuilder(
                Component.literal(ClientLang.shortLabel()),
                b -> {
                    ClientLang.cycle();
                    rebuildWidgets();
                })
            .bounds(leftX + mainW - stateW - langW - 8, 7, langW, 20)
            .tooltip(Tooltip.create(
                ClientLang.tr("npcdirector.gui.lang.tip", ClientLang.label()))).build());

        Component stateLabel = ClientLang.tr("npcdirector.gui.state",
            Component.literal(enabled ? "ON" : "OFF").withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.RED));
        HoverButton toggle = HoverButton.hoverBuilder(stateLabel, b -> {
                // The ON/OFF state is only changed locally here; it is sent with the other fields
                // by apply().
                enabled = !enabled;
                rebuildWidgets();
            })
            .bounds(leftX + mainW - stateW - 4, 7, stateW, 20)
            .tooltip(Tooltip.create(t("state.tip"))).build();
        // Semi-transparent green when enabled, red when disabled.
        toggle.tint = enabled ? 0x5000C000 : 0x50C00000;
        addRenderableWidget(toggle);
    }

    private void buildTabs(int tabsW) {
        // Starts at 1 because the general tab has no button; four buttons are made.
        for (int i = 1; i < TAB_KEYS.length; i++) {
            final int tabIndex = i;
            Component label = t("tab." + TAB_KEYS[i] + (wide() ? "" : ".short"));
            HoverButton b;
            if (wide()) {
                b = HoverButton.hoverBuilder(label,
                        x -> selectTab(tabIndex))
                    .bounds(leftX + mainW + 4, bodyTop + (i - 1) * 24, tabsW, 22)
                    .tooltip(Tooltip.create(t("tab." + TAB_KEYS[i] + ".tip"))).build();
            } else {
                // Four buttons with 2-pixel gaps share the width. Example: mainW 300 gives (300 -
                // 6) / 4 = 73 pixels each.
                int tw = (mainW - 6) / 4;
                b = HoverButton.hoverBuilder(label,
                        x -> selectTab(tabIndex))
                    .bounds(leftX + (i - 1) * (tw + 2), 30, tw, 18)
                    .tooltip(Tooltip.create(t("tab." + TAB_KEYS[i] + ".tip"))).build();
            }
            // Marks the button of the open tab, which on its next press returns to general.
            b.selected = tab == i;
            addRenderableWidget(b);
        }
    }

    private void selectTab(int newTab) {
        boolean wasOut = tab == TAB_OUT;
        // General has no button of its own: pressing the selected tab again goes back to it.
        tab = tab == newTab ? TAB_GENERAL : newTab;
        // The new tab starts at the top with no option editor open and no old status message.
        scroll = 0;
        editing = -1;
        status = Component.empty();
        boolean nowOut = tab == TAB_OUT;
        // Messages go only on transitions: subscribe when entering the output tab without a
        // subscription, unsubscribe when leaving it, and nothing when switching between two other
        // tabs.
        if (nowOut && !subscribed) {
            subscribed = true;
            ClientNet.send(new OutputSubscribePayload(true));
        } else if (wasOut && !nowOut && subscribed) {
            subscribed = false;
            ClientNet.send(new OutputSubscribePayload(false));
        }
        rebuildWidgets();
    }

    @Override
    public void removed() {
        /* Al cerrar se cancela la suscripción a la salida. */
        if (subscribed) {
            subscribed = false;
            ClientNet.send(new OutputSubscribePayload(false));
        }
        super.removed();
    }

    private void scrollBy(int d) {
        // Clamps to the scroll range and rebuilds only when the value really changes, so scrolling
        // at either end does nothing.
        int max = Math.max(0, maxRows - visibleRows);
        int s = Math.max(0, Math.min(max, scroll + d));
        if (s != scroll) {
            scroll = s;
            rebuildWidgets();
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        /* Los widgets bajo el ratón tienen prioridad; si ninguno usa la
           rueda, desplaza las filas. */
        if (!summon() && super.mouseScrolled(mx, my, sx, sy)) {
            return true;
        }
        if (!summon() && maxRows > visibleRows) {
            // A positive vertical delta, wheel up, moves one row up; any other value moves one row
            // down.
            scrollBy(sy > 0 ? -1 : 1);
            return true;
        }
        return false;
    }

    private void label(int x, int y, Component text, Component tip, int maxW) {
        labels.add(new Label(x, y, text, TEXT_DARK));
        // The help region is one text line high (9 pixels) and as wide as the text, but never
        // wider than maxW.
        regions.add(new Region(x, y, Math.min(maxW, font.width(text)), 9, tip));
    }

    private EditBox editBox(int x, int y, int w, String value, int max,
                            Component hint, Component tip, Consumer<String> sink) {
        // Every single-line box is 18 pixels high, and the hint doubles as its narration message.
        EditBox box = new EditBox(font, x, y, w, 18, hint);
        box.setMaxLength(max);
        box.setHint(hint);
        box.setValue(value);
        box.setTooltip(Tooltip.create(tip));
        box.setResponder(sink);
        addRenderableWidget(box);
        return box;
    }

    private Button button(int x, int y, int w, Component text, Component tip, Runnable action) {
        // Every button is 20 pixels high and uses the hover-styled builder; the action is wrapped
        // because the builder passes the pressed button.
        Button b = HoverButton.hoverBuilder(text, x1 -> action.run()).bounds(x, y, w, 20)
            .tooltip(Tooltip.create(tip)).build();
        addRenderableWidget(b);
        return b;
    }

    /** Campo de varias líneas con placeholder; la altura va en píxeles. */
    private MultiLineEditBox bigBox(int x, int y, int w, int h, String value,
                                    int max, Component hint, Component tip,
                                    Consumer<String> sink) {
        // The hint is used both as placeholder and as narration; the character limit and value are
        // set after building.
        MultiLineEditBox m = MultiLineEditBox.builder()
            .setX(x).setY(y).setPlaceholder(hint).build(font, w, h, hint);
        m.setCharacterLimit(max);
        m.setValue(value);
        m.setValueListener(sink);
        m.setTooltip(Tooltip.create(tip));
        addRenderableWidget(m);
        return m;
    }

    private Component onOff(String key, boolean v) {
        // Fills the translated key with the translated yes or no word.
        return ClientLang.tr("npcdirector.gui." + key, t(v ? "yes" : "no"));
    }

    /* GENERAL ------------------------------------------------------------ */

    private void reserveRows(int row, int span) {
        // Called even for rows that are not built, so maxRows covers all content and scrolling can
        // reach it. Example: reserveRows(5, 1) raises maxRows to at least 6.
        maxRows = Math.max(maxRows, row + span);
    }

    private void toggleRow(int row, String keyA, boolean vA,
                           Runnable a, String keyB, boolean vB, Runnable b) {
        reserveRows(row, 1);
        if (!vis(row, 1)) {
            return;
        }
        // Two buttons with a 4-pixel gap. Example: cw 260 gives halves of 128.
        int half = (cw() - 4) / 2;
        int y = rowY(row) + 8;
        button(cl(), y, half, onOff(keyA, vA), t(keyA + ".tip"),
                () -> {
                    a.run();
                    rebuildWidgets();
                });
        if (keyB != null) {
            button(cl() + half + 4, y, half, onOff(keyB, vB), t(keyB + ".tip"),
                    () -> {
                        b.run();
                        rebuildWidgets();
                    });
        }
    }

    private void stepperRow(int row, String key, Num n) {
        reserveRows(row, 1);
        if (!vis(row, 1)) {
            return;
        }
        // Layout: label on top, then a 20-pixel "-" button, a text box and a 20-pixel "+" button
        // 10 pixels lower.
        int y = rowY(row);
        int x = cl();
        int w = cw();
        label(x, y, t(key), t(key + ".tip"), w);
        button(x, y + 10, 20, Component.literal("-"), t(key + ".tip"),
                () -> {
                    // set() clamps, so pressing "-" at the minimum leaves the value unchanged.
                    n.set(n.value - n.step);
                    rebuildWidgets();
                });
        // w - 44 leaves 2-pixel gaps between the box and both 20-pixel buttons.
        editBox(x + 22, y + 10, w - 44,
            n.text(), 6, t(key + ".hint"),
            t(key + ".tip"), s -> {
                try {
                    // A comma is accepted as decimal separator: "0,75" becomes 0.75. No rebuild
                    // follows, so the text being typed stays as it is, and the clamped value
                    // appears in the box after the next rebuild.
                    n.set(Double.parseDouble(s.trim().replace(',', '.')));
                } catch (NumberFormatException ignored) {
                    // texto a medio escribir: se ignora
                }
            });
        button(x + w - 20, y + 10, 20, Component.literal("+"), t(key + ".tip"),
                () -> {
                    n.set(n.value + n.step);
                    rebuildWidgets();
                });
    }

    private void textRow(int row, String key, String value, int max, Consumer<String> sink) {
        reserveRows(row, 1);
        if (!vis(row, 1)) {
            return;
        }
        int y = rowY(row);
        label(cl(), y, t(key), t(key + ".tip"), cw());
        // The label sits on the row top and the box 10 pixels below it, inside the 30-pixel row.
        editBox(cl(), y + 10, cw(), value, max, t(key + ".hint"), t(key + ".tip"), sink);
    }

    private void buildGeneral() {
        int col2 = (cw() - 4) / 2;
        // Row 0 holds the relevance and targetable buttons, each half the content width.
        reserveRows(0, 1);
        if (vis(0, 1)) {
            int y = rowY(0);
            button(cl(), y + 4, col2, relevanceLabel(),
                    t("relevance.tip"), () -> {
                        // Cycles 0 → 1 → 2 → 0.
                        relevance = (relevance + 1) % RELEVANCE_KEYS.length;
                        rebuildWidgets();
                    });
            button(cl() + col2 + 4, y + 4, col2,
                    onOff("targetable", targetable), t("targetable.tip"),
                    () -> {
                        targetable = !targetable;
                        rebuildWidgets();
                    });
        }
        /* La lista de diálogos ocupa el resto de filas visibles. */
        int span = Math.max(2, visibleRows - 1);
        reserveRows(1, span);
        if (!vis(1, span)) {
            /* Fuera del rango visible: no se crea la lista. */
            return;
        }
        int listTop = rowY(1);
        // 14 pixels are taken off for the 11-pixel title plus a margin. Example: span 5 with 6
        // visible rows gives 5 * 30 - 14 = 136 pixels.
        int listH = Math.min(span, visibleRows - 1) * ROW_H - 14;
        buildList(cl(), listTop, cw(), listH, "dialogues", data.dialogues());
    }

    /** Lista con título de los ids dados; elegir uno fija el diálogo del NPC.
     *  Sin ids se dibuja una caja con el texto de lista vacía. */
    private void buildList(int lcx, int ly, int w, int h, String key, java.util.List<String> items) {
        // The title receives the number of ids as an argument.
        Component head = ClientLang.tr("npcdirector.gui." + key + ".title", items.size());
        labels.add(new Label(lcx, ly, head, TEXT_DARK));
        // The help region covers the title and the list (h + 11), so hovering anywhere on the list
        // shows the list tip.
        regions.add(new Region(lcx, ly, w, h + 11, t(key + ".tip")));
        ly += 11;
        if (items.isEmpty()) {
            // With no ids, no widget is created; extractRenderState() paints the box and wraps the
            // empty-list text inside it.
            emptyBoxes.add(new int[] {lcx, ly, w, h});
            emptyTexts.add(t(key + ".empty"));
            return;
        }
        listBoxes.add(new int[] {lcx, ly, w, h});
        // The list starts with the current dialogue id selected.
        addRenderableWidget(new IdList(lcx, ly, ly + h, w, items, dialogue));
    }

    /** Selector nativo de filas fijas: "" arriba como "ninguno" y el valor
     *  actual ya seleccionado. */
    private final class IdList extends net.minecraft.client.gui.components.ObjectSelectionList<IdList.IdEntry> {

        IdList(int x, int y, int bottom, int w, java.util.List<String> items, String current) {
            // The list spans from y to bottom with 16-pixel entries.
            super(AdminScreen.this.minecraft, w, bottom - y, y, 16);
            setX(x);
            java.util.List<String> all = new java.util.ArrayList<>();
            // The "" entry first stands for "none", so the dialogue can be cleared.
            all.add("");
            all.addAll(items);
            for (String id : all) {
                IdEntry entry = new IdEntry(id);
                addEntry(entry);
                if (id.equals(current)) {
                    setSelected(entry);
                }
            }
            /* El valor actual se muestra aunque no esté en la lista. */
            if (getSelected() == null && !current.isEmpty()) {
                IdEntry entry = new IdEntry(current);
                addEntry(entry);
                setSelected(entry);
            }
            // A last fallback so that some row is always selected.
            if (getSelected() == null && children().size() > 0) {
                setSelected(children().get(0));
            }
        }

        @Override
        protected int scrollBarX() {
            // Places the scroll bar 6 pixels inside the list's right edge, within the dark box.
            return getX() + getWidth() - 6;
        }

        @Override
        public int getRowWidth() {
            // Leaves 10 pixels of the list width for the scroll bar.
            return width - 10;
        }

        @Override
        protected void extractListSeparators(GuiGraphicsExtractor graphics) {
            // sin separadores: el panel ya enmarca
        }

        @Override
        protected void extractListBackground(GuiGraphicsExtractor graphics) {
            // el fondo lo dibuja la pantalla
        }

        class IdEntry extends net.minecraft.client.gui.components.ObjectSelectionList.Entry<IdEntry> {
            final String id;

            IdEntry(String id) {
                this.id = id;
            }

            @Override
            public void extractContent(GuiGraphicsExtractor graphics,
                    int mouseX, int mouseY, boolean hovered, float partialTick) {
                Component shown = id.isEmpty() ? ClientLang.tr("npcdirector.gui.none") : Component.literal(id);
                // The id is cut to the row width so long ids do not spill over the frame.
                String fitted = AdminScreen.this.font.plainSubstrByWidth(shown.getString(), getContentWidth() - 4);
                graphics.text(AdminScreen.this.font, fitted, getContentX() + 2, getContentY() + 3,
                        getSelected() == this ? 0xFFFFFF55
                                : (hovered ? 0xFF8CE0FF : 0xFFFFFFFF));
            }

            @Override
            public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick) {
                // Only the screen's dialogue field changes; it is sent with apply().
                setSelected(this);
                dialogue = id;
                return true;
            }

            @Override
            public Component getNarration() {
                return id.isEmpty() ? ClientLang.tr("npcdirector.gui.none") : Component.literal(id);
            }
        }
    }

    /** Nombre visible de un punto de la ruta: inicio o número. */
    private String pointName(int index) {
        // Index 0 shows the translated start label; others show their index as a number.
        return index == 0
            ? ClientLang.tr("npcdirector.gui.point.start").getString()
            : ClientLang.tr("npcdirector.gui.point.n", index).getString();
    }

    private String pathChoice() {
        // Clamps the index so a stale pathSel never reads outside the list.
        return pathChoices.get(Math.max(0, Math.min(pathSel, pathChoices.size() - 1)));
    }

    private void stepPath(int d) {
        // Wraps in both directions. Example: 3 choices, pathSel 0, d = -1 gives (0 - 1 + 3) % 3 =
        // 2.
        pathSel = (pathSel + d + pathChoices.size()) % pathChoices.size();
        rebuildWidgets();
    }

    private void assignPath(boolean radius) {
        /* Se envía la ruta elegida en el selector, a este NPC o a los del radio. */
        String chosen = pathChoice();
        // Sends right away, unlike most edits that wait for apply(); path is also updated locally
        // so the "current path" label and a later apply() use the new value.
        ClientNet.send(new AssignPathPayload(data.npcEntityId(), chosen, radius));
        path = chosen;
        // Shows "saving" until a later message replaces it, for example through
        // showServerMessage().
        status = t("saving");
        rebuildWidgets();
    }

    private void buildMove() {
        // Rows: 0 current path, 1 selector, 2 assign buttons, 3 path name, 4 loop, then one row
        // per point (or a placeholder), add point, save, behaviour title, two toggle rows and the
        // speed stepper.
        reserveRows(0, 1);
        if (vis(0, 1)) {
            Component assigned = ClientLang.tr("npcdirector.gui.path.current",
                path.isEmpty() ? t("none").getString() : path);
            label(cl(), rowY(0) + 4, assigned, t("path.current.tip"), cw());
        }
        reserveRows(1, 1);
        if (vis(1, 1)) {
            int y = rowY(1) + 4;
            int nav = 22;
            // Example: cw 260 gives a 208-pixel centre button between two 22-pixel arrows, with
            // 4-pixel gaps, filling exactly 260 pixels.
            int center = Math.max(20, cw() - 2 * nav - 8);
            button(cl(), y, nav, Component.literal("<"), t("path.prev.tip"),
                    () -> stepPath(-1));
            // Both the centre button and ">" step forwards.
            String mid = pathChoice().isEmpty() ? t("none").getString() : pathChoice();
            button(cl() + nav + 4, y, center,
                    Component.literal(font.plainSubstrByWidth(mid, center - 8)),
                    t("path.select.tip"), () -> stepPath(1));
            button(cl() + nav + 8 + center, y, nav, Component.literal(">"),
                    t("path.next.tip"), () -> stepPath(1));
        }
        reserveRows(2, 1);
        if (vis(2, 1)) {
            int col2 = (cw() - 4) / 2;
            int y = rowY(2) + 4;
            button(cl(), y, col2, t("path.assign_this"),
                    t("path.assign_this.tip"), () -> assignPath(false));
            button(cl() + col2 + 4, y, col2,
                    ClientLang.tr("npcdirector.gui.path.assign_radius", RADIUS),
                    ClientLang.tr("npcdirector.gui.path.assign_radius.tip", RADIUS),
                    () -> assignPath(true));
        }
        // Lowercased on every keystroke, so the saved name is always lowercase.
        textRow(3, "path_name", pathName, WorldContent.MAX_NAME, s -> pathName = s.toLowerCase(java.util.Locale.ROOT));
        reserveRows(4, 1);
        if (vis(4, 1)) {
            button(cl(), rowY(4) + 6, cw(), onOff("loop", pathLoop),
                t("loop.tip"), () -> {
                    pathLoop = !pathLoop;
                    rebuildWidgets();
                });
        }
        int arrow = Math.min(24, cw() / 6);
        /* Tres casillas X/Y/Z repartidas en el ancho disponible, más el botón de quitar. */
        int fields = Math.max(18, (cw() - arrow - 8) / 3);
        int row = 5;
        // With no points, one row holds the "no points" label, and the add and save rows move down
        // by one.
        if (points.isEmpty()) {
            reserveRows(row, 1);
            if (vis(row, 1)) {
                label(cl(), rowY(row) + 8, t("point.none"), t("point.tip"), cw());
            }
            row++;
        }
        String[] axes = {"X", "Y", "Z"};
        for (int idx = 0; idx < points.size(); idx++) {
            final int index = idx;
            reserveRows(row, 1);
            if (vis(row, 1)) {
                int y = rowY(row);
                // p is the stored array itself, so every box writes straight into the point kept
                // in points.
                String[] p = points.get(idx);
                label(cl(), y, Component.literal(pointName(idx)), t("point.tip"), cw());
                for (int axis = 0; axis < 3; axis++) {
                    final int a = axis;
                    // Losing focus tries to split a pasted "x y z" in any of the three boxes; the
                    // rebuild is deferred to tick() through pendingRebuild.
                    CoordBox bx = new CoordBox(font, cl() + a * (fields + 2),
                            y + 10, fields, 18, Component.literal(axes[a]),
                            () -> {
                                if (splitPoint(p)) pendingRebuild = true;
                            });
                    // A length of 160 leaves room for a whole pasted triple in a single box.
                    bx.setMaxLength(160);
                    bx.setHint(Component.literal(axes[a]));
                    bx.setValue(p[a]);
                    bx.setTooltip(Tooltip.create(t("point.coord.tip")));
                    bx.setResponder(v -> {
                        /* Delta ANTES de asignar. */
                        String before = p[a];
                        p[a] = v;
                        /* Un salto de tres o más caracteres se toma como pegado:
                           si trae la terna, se reparte en las tres casillas. */
                        if (v.length() - before.length() >= 3 && splitPoint(p)) {
                            pendingRebuild = true;
                        }
                    });
                    addRenderableWidget(bx);
                }
                button(cl() + 3 * (fields + 2), y + 10,
                    cw() - 3 * (fields + 2), Component.literal("x"),
                    t("point.remove.tip"), () -> {
                        // index was captured when the row was built, so the matching point is
                        // removed; the rebuild renumbers the rows.
                        points.remove(index);
                        rebuildWidgets();
                    });
            }
            row++;
        }
        reserveRows(row, 1);
        if (vis(row, 1)) {
            button(cl(), rowY(row) + 4, cw(), t("point.add_here"),
                    t("point.add_here.tip"), () -> {
                        Minecraft mc = Minecraft.getInstance();
                        // Ignored without a player or once the path holds PathData.MAX_POINTS
                        // points. Coordinates are floored: x -3.7 becomes -4.
                        if (mc.player != null && points.size() < PathData.MAX_POINTS) {
                            points.add(new String[] {
                                String.valueOf((int) Math.floor(mc.player.getX())),
                                String.valueOf((int) Math.floor(mc.player.getY())),
                                String.valueOf((int) Math.floor(mc.player.getZ()))});
                            // The new point is the last row, so init() jumps to the bottom to show
                            // it.
                            scrollEnd = true;
                        }
                        rebuildWidgets();
                    });
        }
        row++;
        reserveRows(row, 1);
        if (vis(row, 1)) {
            button(cl(), rowY(row) + 4, cw(), t("path.save"),
                    t("path.save.tip"), this::savePath);
        }
        row++;
        reserveRows(row, 1);
        if (vis(row, 1)) {
            label(cl(), rowY(row) + 8, t("behavior.title"), t("behavior.tip"), cw());
        }
        row++;
        toggleRow(row, "look_at", lookAt,
                () -> lookAt = !lookAt, "still", stationary,
                () -> stationary = !stationary);
        toggleRow(row + 1, "invulnerable", invulnerable,
                () -> invulnerable = !invulnerable, "sit", sitting,
                () -> sitting = !sitting);
        stepperRow(row + 2, "speed", speed);
    }

    /** Un número con parte decimal opcional. */
    private static final java.util.regex.Pattern NUMBER =
        java.util.regex.Pattern.compile("-?\\d+(?:\\.\\d+)?");

    /** Los tres primeros números de una cadena, redondeados hacia abajo;
     *  {@code null} si está vacía, es un solo entero, trae menos de tres
     *  números o alguno es enorme. Si hay espacios, una coma entre dígitos
     *  se toma como separador decimal ("21,5 64 -10,3"). */
    private static int[] parseTriple(String text) {
        // A null input counts as empty.
        String t = text == null ? "" : text.trim();
        // A lone integer is never a triple, so typing a normal coordinate into one box never
        // splits it.
        if (t.isEmpty() || t.matches("-?\\d+")) {
            return null;
        }
        if (t.chars().anyMatch(Character::isWhitespace)) {
            // Example: "21,5 64 -10,3" becomes "21.5 64 -10.3", giving 21, 64 and -11 after
            // flooring. Without whitespace, "1,2,3" keeps its commas and reads as 1, 2, 3.
            t = t.replaceAll("(?<=[0-9]),(?=[0-9])", ".");
        }
        java.util.regex.Matcher m = NUMBER.matcher(t);
        int[] out = new int[3];
        int n = 0;
        while (n < 3 && m.find()) {
            double d;
            try {
                d = Double.parseDouble(m.group());
            } catch (NumberFormatException e) {
                return null;
            }
            /* Lo enorme no es una posición. */
            if (Math.abs(d) > 1_000_000_000) {
                return null;
            }
            // Floored, not truncated: -10.3 becomes -11, matching the block under a negative
            // coordinate.
            out[n++] = (int) Math.floor(d);
        }
        // Fewer than three numbers gives null; text after the third number is ignored.
        return n == 3 ? out : null;
    }

    /** Si alguna casilla trae una terna completa, la reparte en las tres. */
    private static boolean splitPoint(String[] p) {
        // The first box holding a full triple wins and overwrites all three boxes; true tells the
        // caller to rebuild so the boxes show the new values.
        for (int k = 0; k < 3; k++) {
            int[] tri = parseTriple(p[k]);
            if (tri != null) {
                for (int j = 0; j < 3; j++) {
                    p[j] = String.valueOf(tri[j]);
                }
                return true;
            }
        }
        return false;
    }

    /** Casilla de coordenada que avisa al perder el foco. */
    private static final class CoordBox extends EditBox {
        private final Runnable onBlur;

        CoordBox(Font font, int x, int y, int w, int h, Component narration,
                 Runnable onBlur) {
            super(font, x, y, w, h, narration);
            this.onBlur = onBlur;
        }

        @Override
        public void setFocused(boolean focused) {
            // Runs onBlur only on a change from focused to unfocused, not when focus is set again
            // or removed from a box that did not have it.
            boolean was = isFocused();
            super.setFocused(focused);
            if (was && !focused) {
                onBlur.run();
            }
        }
    }

    private static String[] emptyPoint() {
        return new String[] {"", "", ""};
    }

    private static boolean blankPoint(String[] p) {
        // Whitespace-only boxes count as blank.
        return p[0].trim().isEmpty() && p[1].trim().isEmpty()
            && p[2].trim().isEmpty();
    }

    /**
     * Coordenada entera (redondeada hacia abajo) del texto de una casilla;
     * nulo si no es un número o no entra en {@code [min, max]}.
     */
    private static Integer coordCell(String raw, int min, int max) {
        try {
            // A comma is accepted as decimal point. Example: "12,7" gives 12 and "-0.5" gives -1.
            // "NaN" and infinities parse but are rejected by isFinite.
            double d = Double.parseDouble(raw.trim().replace(',', '.'));
            if (!Double.isFinite(d) || Math.abs(d) > 1_000_000_000) {
                return null;
            }
            int v = (int) Math.floor(d);
            // Out-of-range values return null just like unreadable text, so the caller treats both
            // as an invalid point.
            return v < min || v > max ? null : v;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void savePath() {
        /* Primero se reparte cualquier terna pegada en una sola casilla. */
        for (String[] p : points) {
            // Splitting first lets a triple pasted into one box be saved without leaving the box.
            splitPoint(p);
        }
        /* Cualquier punto inválido detiene el guardado. */
        java.util.List<int[]> tri = new java.util.ArrayList<>();
        for (String[] p : points) {
            // Blank points are skipped, so an unfilled row does not block saving.
            if (blankPoint(p)) {
                continue; // los puntos vacíos se ignoran
            }
            // x and z must lie within ±30,000,000 and y within -2048..4096.
            Integer x = coordCell(p[0], -30000000, 30000000);
            Integer y = coordCell(p[1], -2048, 4096);
            Integer z = coordCell(p[2], -30000000, 30000000);
            if (x == null || y == null || z == null) {
                // Stops at the first invalid point and sends nothing.
                status = t("point.invalid");
                return;
            }
            tri.add(new int[] {x, y, z});
        }
        String named = pathName == null ? "" : pathName.trim();
        // Checks run in order: no usable points, then an invalid name; only when both pass is the
        // path sent.
        if (tri.isEmpty()) {
            status = t("path.empty");
        } else if (!WorldContent.validName(named)) {
            status = t("name.invalid");
        } else {
            ClientNet.send(new SavePathPayload(data.npcEntityId(),
                named, new PathData(pathLoop, tri)));
            // The path is assigned locally as "mundo:" plus the name and added to the selector if
            // new, so the selector and a later apply() point at it.
            path = "mundo:" + named;
            if (!pathChoices.contains(path)) {
                pathChoices.add(path);
            }
            pathSel = pathChoices.indexOf(path);
            status = t("saving");
            rebuildWidgets();
        }
    }

    /* TALK --------------------------------------------------------------- */

    private NodeState current() {
        // Clamps node so a stale index cannot fail; nodes always holds at least one node.
        node = Math.max(0, Math.min(node, nodes.size() - 1));
        return nodes.get(node);
    }

    private void buildTalk() {
        // An in-range editing index shows the single-option editor instead of the node view.
        if (editing >= 0 && editing < current().opts.size()) {
            buildButtonEditor();
            return;
        }
        // Clears an editing index that no longer fits the current node.
        editing = -1;
        textRow(0, "dialogue_name", dialogueName, WorldContent.MAX_NAME,
            s -> dialogueName = s.toLowerCase(java.util.Locale.ROOT));
        reserveRows(1, 1);
        if (vis(1, 1)) {
            int y = rowY(1) + 4;
            int nav = 22;
            int add = Math.min(70, cw() / 3);
            button(cl(), y, nav, Component.literal("<"), t("node.prev.tip"),
                () -> {
                    // Wraps backwards: from the first node to the last.
                    node = (node + nodes.size() - 1) % nodes.size();
                    rebuildWidgets();
                });
            Component nodeName = ClientLang.tr("npcdirector.gui.node", current().id);
            int center = cw() - 2 * nav - add - 12;
            button(cl() + nav + 4, y, center, nodeName,
                t("node.tip"), () -> {}); // solo informativo
            button(cl() + nav + 8 + center, y, nav, Component.literal(">"),
                t("node.next.tip"), () -> {
                    node = (node + 1) % nodes.size();
                    rebuildWidgets();
                });
            button(cl() + cw() - add, y, add, t("node.add"),
                t("node.add.tip"), () -> {
                    // At most 16 nodes. New ids start at "nodo" plus the new count and count
                    // upwards until unused: with 3 nodes, "nodo4", or "nodo5" if "nodo4" exists.
                    if (nodes.size() < 16) {
                        int n = nodes.size() + 1;
                        String id = "nodo" + n;
                        while (nodeExists(id)) {
                            id = "nodo" + (++n);
                        }
                        nodes.add(new NodeState(id));
                        node = nodes.size() - 1;
                    }
                    rebuildWidgets();
                });
        }
        int bigH = Math.min(3, visibleRows);
        // Always reserves three rows for the node text, even when fewer are visible; the box is
        // then only bigH rows tall.
        reserveRows(2, 3);
        if (vis(2, 3)) {
            int y = rowY(2);
            label(cl(), y, t("npc_says"), t("npc_says.tip"), cw());
            bigBox(cl(), y + 10, cw(), bigH * ROW_H - 12, current().text,
                8000, t("npc_says.hint"), t("npc_says.tip"),
                s -> current().text = s);
        }

        // Three option buttons per row when the content is at least 150 pixels wide, otherwise
        // two.
        int cols = cw() >= 150 ? 3 : 2;
        int bw = (cw() - (cols - 1) * 4) / cols;
        java.util.List<OptState> opts = current().opts;
        // Rows of option buttons, rounded up. Example: 7 options in 3 columns gives 3 rows (rows 6
        // to 8), with the add and save row at 9.
        int grid = (opts.size() + cols - 1) / cols;
        reserveRows(5, 1);
        if (vis(5, 1)) {
            label(cl(), rowY(5) + 8,
                ClientLang.tr("npcdirector.gui.buttons.title", opts.size()),
                t("buttons.tip"), cw());
        }
        for (int i = 0; i < grid; i++) {
            int row = 6 + i;
            reserveRows(row, 1);
            if (!vis(row, 1)) {
                continue;
            }
            for (int c = 0; c < cols; c++) {
                int idx = i * cols + c;
                if (idx >= opts.size()) {
                    break;
                }
                button(cl() + c * (bw + 4), rowY(row) + 4, bw,
                    ClientLang.tr("npcdirector.gui.button_n", idx + 1),
                    t("button_n.tip"), () -> {
                        // Opens the option editor at its top.
                        editing = idx;
                        scroll = 0;
                        rebuildWidgets();
                    });
            }
        }
        int after = 6 + grid;
        reserveRows(after, 1);
        if (!vis(after, 1)) {
            return;
        }
        int half = (cw() - 4) / 2;
        button(cl(), rowY(after) + 4, half, t("button.add"),
                t("button.add.tip"), () -> {
                    // At most 64 options per node; a new option opens straight in the editor.
                    if (current().opts.size() < 64) {
                        current().opts.add(new OptState());
                        editing = current().opts.size() - 1;
                        scroll = 0;
                    }
                    rebuildWidgets();
                });
        button(cl() + half + 4, rowY(after) + 4, half,
                t("dialogue.save"), t("dialogue.save.tip"), this::saveDialogue);
    }

    private boolean nodeExists(String id) {
        for (NodeState n : nodes) {
            if (n.id.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** Editor de UNA opción: texto, comandos (uno por línea), siguiente nodo
     *  y misión con su estado. */
    private void buildButtonEditor() {
        // o is the stored option, so every box writes straight into the node's data.
        OptState o = current().opts.get(editing);
        // Captured so the remove button targets this option even though editing is reset when it
        // runs.
        final int idx = editing;
        reserveRows(0, 1);
        if (vis(0, 1)) {
            int y = rowY(0);
            label(cl(), y, ClientLang.tr("npcdirector.gui.button_text", idx + 1),
                t("button_text.tip"), cw());
            editBox(cl(), y + 10, cw(), o.text, 512,
                t("button_text.hint"), t("button_text.tip"), s -> o.text = s);
        }

        int cmdRows = Math.min(3, visibleRows);
        // Rows 1 to 3 are taken by the commands box whether or not three rows fit.
        reserveRows(1, 3);
        if (vis(1, 3)) {
            int y = rowY(1);
            label(cl(), y, t("commands"), t("commands.tip"), cw());
            bigBox(cl(), y + 10, cw(), cmdRows * ROW_H - 12, o.commands,
                4096, t("commands.hint"),
                t("commands.tip"), s -> o.commands = s);
        }

        // The next node id is trimmed and limited to 32 characters; it is not checked against the
        // node ids.
        textRow(4, "next_node", o.next, 32, s -> o.next = s.trim());

        reserveRows(5, 1);
        if (vis(5, 1)) {
            int y = rowY(5);
            int col2 = (cw() - 4) / 2;
            label(cl(), y, t("quest_id"), t("quest_id.tip"), col2);
            editBox(cl(), y + 10, col2, o.questId, 64,
                t("quest_id.hint"), t("quest_id.tip"), s -> o.questId = s.trim());
            label(cl() + col2 + 4, y, t("quest_state"), t("quest_state.tip"), col2);
            editBox(cl() + col2 + 4, y + 10, col2, o.questState, 64,
                t("quest_state.hint"), t("quest_state.tip"), s -> o.questState = s.trim());
        }

        reserveRows(6, 1);
        if (!vis(6, 1)) {
            return;
        }
        int half = (cw() - 4) / 2;
        int okW = Math.min(half, 60);
        button(cl(), rowY(6) + 4, okW, t("ok"), t("ok.tip"), () -> {
            editing = -1;
            scroll = 0;
            rebuildWidgets();
        });
        button(cl() + okW + 4, rowY(6) + 4, Math.min(half, 90),
                t("button.remove"), t("button.remove.tip"), () -> {
                    // Removes the option, then returns to the node view, because editing would
                    // otherwise point at a shifted or missing option.
                    current().opts.remove(idx);
                    editing = -1;
                    scroll = 0;
                    rebuildWidgets();
                });
    }

    private void saveDialogue() {
        // The name is checked first; an invalid name stops the save before any data is built.
        String clean = dialogueName == null ? "" : dialogueName.trim();
        if (!WorldContent.validName(clean)) {
            status = t("name.invalid");
            return;
        }
        java.util.List<DialogueData.Node> out = new java.util.ArrayList<>();
        for (NodeState n : nodes) {
            java.util.List<DialogueData.Opt> opts = new java.util.ArrayList<>();
            for (OptState o : n.opts) {
                java.util.List<String> cmds = new java.util.ArrayList<>();
                // Blank lines are dropped and the rest trimmed. Example: "  /say hi\n\n /give x "
                // gives ["/say hi", "/give x"].
                for (String line : o.commands.split("\n")) {
                    if (!line.trim().isEmpty()) {
                        cmds.add(line.trim());
                    }
                }
                opts.add(new DialogueData.Opt(o.text, cmds, o.next, o.questId, o.questState));
            }
            out.add(new DialogueData.Node(n.id, n.text, opts));
        }
        DialogueData dd = new DialogueData(out);
        /* El tamaño se comprueba antes de enviar. */
        if (dd.estimateBytes() > DialogueData.SAFE_BYTES) {
            // Nothing is sent when the estimate is too large; the status explains why.
            status = t("dialogue.too_big");
            return;
        }
        ClientNet.send(new SaveDialoguePayload(data.npcEntityId(), clean, dd));
        // The dialogue is assigned locally as "mundo:" plus the name, so a later apply() keeps it.
        dialogue = "mundo:" + clean;
        status = t("saving");
        rebuildWidgets();
    }

    /* LOOK --------------------------------------------------------------- */

    private void buildLookTab() {
        // Three sub-tab buttons share the width with 2-pixel gaps. Example: mainW 300 gives (300 -
        // 24 - 4) / 3 = 90 each.
        int per = (mainW - 24 - (SUB_KEYS.length - 1) * 2) / SUB_KEYS.length;
        for (int i = 0; i < SUB_KEYS.length; i++) {
            final int sub = i;
            // Short labels are used when a button is under 52 pixels, which happens when mainW is
            // below 184.
            Component label = t("sub." + SUB_KEYS[i] + (per < 52 ? ".short" : ""));
            HoverButton b = HoverButton.hoverBuilder(label,
                    x -> {
                        subTab = sub;
                        scroll = 0;
                        rebuildWidgets();
                    })
                .bounds(leftX + 12 + i * (per + 2), bodyTop + 8, per, 18)
                .tooltip(Tooltip.create(t("sub." + SUB_KEYS[i] + ".tip"))).build();
            b.selected = subTab == i;
            addRenderableWidget(b);
        }
        switch (subTab) {
        case SUB_LOOK -> buildLook();
        case SUB_GEAR -> buildGear();
        default -> buildSound();
        }
    }

    private void buildLook() {
        reserveRows(0, 1);
        if (vis(0, 1)) {
            int y = rowY(0);
            label(cl(), y, t("skin"), t("skin.tip"), cw());
            // The apply button is at least 60 pixels wide (or its label width plus 12) and never
            // more than half the content width.
            int right = Math.min(cw() / 2, Math.max(60, font.width(t("skin_apply")) + 12));
            editBox(cl(), y + 10, cw() - right - 4, skin, 16,
                    t("skin.hint"), t("skin.tip"), sname -> skin = sname);
            button(cl() + cw() - right, y + 9, right, t("skin_apply"),
                    t("skin_apply.tip"), () -> {
                        // Sends the skin at once and records it, so a later apply() does not send
                        // the same name again.
                        skinApplied = skin.trim();
                        ClientNet.send(new ApplySkinPayload(data.npcEntityId(), skinApplied));
                    });
        }
        stepperRow(1, "scale", scale);
        int col2 = (cw() - 4) / 2;
        reserveRows(2, 1);
        if (vis(2, 1)) {
            int y = rowY(2) + 8;
            button(cl(), y, col2,
                    ClientLang.tr("npcdirector.gui.arms", t("arms." + ARM_KEYS[arm])),
                    t("arms.tip"), () -> {
                        // Cycles auto → wide → slim → auto.
                        arm = (arm + 1) % ARM_KEYS.length;
                        rebuildWidgets();
                    });
            button(cl() + col2 + 4, y, col2, onOff("show_name", nameVisible),
                    t("show_name.tip"), () -> {
                        nameVisible = !nameVisible;
                        rebuildWidgets();
                    });
        }
        reserveRows(3, 1);
        if (vis(3, 1)) {
            int y = rowY(3) + 8;
            // The colour's name is shown in its own colour.
            Component colorName = ClientLang.tr("npcdirector.color." + nameColor)
                .withStyle(Validate.format(nameColor));
            button(cl(), y, cw(),
                    ClientLang.tr("npcdirector.gui.name_color", colorName),
                    t("name_color.tip"), () -> {
                        // Wraps from 15 back to 0.
                        nameColor = (nameColor + 1) % 16;
                        rebuildWidgets();
                    });
        }
        reserveRows(4, 1);
        if (vis(4, 1)) {
            Button pick = button(cl(), rowY(4) + 8, cw(), t("skin_import"),
                    t("skin_import.tip"), this::importSkin);
            // Disabled while a picker is open, so only one import can be started.
            pick.active = !importing;
        }
    }

    private void importSkin() {
        /* Solo una importación a la vez. */
        if (importing) {
            return;
        }
        // The first callback runs when the picker opens, the second with the chosen file.
        SkinImport.pickAsync(
            /* 1. Al abrir el selector se desactiva el botón y se avisa. */
            () -> {
                importing = true;
                status = t("skin_import.opening");
                rebuildWidgets();
            },
            /* 2. Con el archivo elegido (o null si se canceló); se ignora si
                  esta pantalla ya no está abierta. */
            file -> {
                // The flag is cleared before the screen check, even when the result is dropped.
                importing = false;
                if (Minecraft.getInstance().gui.screen() != this) {
                    return;
                }
                if (file == null) {
                    /* Cancelado es silencio, no un error. */
                    status = Component.empty();
                } else {
                    SkinImport.Outcome out = SkinImport.send(data.npcEntityId(), file);
                    status = out.message();
                    /* Enviada la piel importada, se vacía el nombre de piel. */
                    if (out.sent()) {
                        // Both names are cleared together, so a later apply() sees no change and
                        // sends no skin payload over the imported one.
                        skin = "";
                        skinApplied = "";
                    }
                }
                rebuildWidgets();
            });
    }

    private void buildGear() {
        Component heldLabel = t("use_held");
        // The "use held" button is as wide as its label plus 12, up to half the content width.
        int bw = Math.min(cw() / 2, font.width(heldLabel) + 12);
        for (int i = 0; i < AdminFields.EQUIP_COUNT; i++) {
            final int slot = i;
            reserveRows(i, 1);
            if (!vis(i, 1)) {
                continue;
            }
            int y = rowY(i);
            label(cl(), y, t("slot." + SLOT_KEYS[i]), t("equip.tip"), cw());
            EditBox box = editBox(cl(), y + 10, cw() - bw - 4, equip[i],
                AdminFields.EQUIP_MAX, t("equip.hint"), t("equip.tip"),
                s -> equip[slot] = s);
            /* El color del texto marca si el ítem existe. */
            box.setTextColor(itemValid(equip[i]) ? 0xFFE0E0E0 : 0xFFFF5555);
            // Replaces the responder given to editBox(), so each keystroke also recolours the
            // text: light grey for an empty or known item, red otherwise.
            box.setResponder(s -> {
                equip[slot] = s;
                box.setTextColor(itemValid(s) ? 0xFFE0E0E0 : 0xFFFF5555);
            });
            button(cl() + cw() - bw, y + 9, bw, heldLabel,
                t("use_held.tip"), () -> {
                    // Takes the main-hand item id, or "" with an empty hand or no player, and
                    // rebuilds so the box shows it.
                    equip[slot] = heldItemId();
                    rebuildWidgets();
                });
        }
    }

    private static boolean itemValid(String id) {
        // An empty (clear) entry counts as valid, so unused slots are never marked red.
        return Validate.isClear(id) || Validate.item(id) != null;
    }

    private static String heldItemId() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return "";
        }
        ItemStack held = mc.player.getMainHandItem();
        // Writes the item's registry key as a namespaced string.
        return held.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(held.getItem()).toString();
    }

    private void buildSound() {
        textRow(0, "greeting", greeting, AdminFields.GREETING_MAX, s -> greeting = s);
        stepperRow(1, "greet_range", greetRange);
        reserveRows(2, 1);
        if (vis(2, 1)) {
            int y = rowY(2);
            label(cl(), y, t("sound_id"), t("sound_id.tip"), cw());
            EditBox box = editBox(cl(), y + 10, cw(), soundId, AdminFields.SOUND_MAX,
                t("sound_id.hint"), t("sound_id.tip"), s -> soundId = s);
            box.setTextColor(soundValid(soundId) ? 0xFFE0E0E0 : 0xFFFF5555);
            // Same live recolouring as the equipment boxes, checked against sounds.
            box.setResponder(s -> {
                soundId = s;
                box.setTextColor(soundValid(s) ? 0xFFE0E0E0 : 0xFFFF5555);
            });
        }
        stepperRow(3, "volume", volume);
        stepperRow(4, "pitch", pitch);
    }

    private static boolean soundValid(String id) {
        return Validate.isClear(id) || Validate.sound(id) != null;
    }

    /* OUT ----------------------------------------------------------------- */

    private void buildOutput() {
        // Only the clear button is built; no rows are reserved, so no scroll arrows appear, and
        // drawOutput() paints the lines.
        int clearW = Math.min(80, cw() / 3);
        button(leftX + mainW - 16 - clearW, bodyTop + 8, clearW,
            t("out.clear"), t("out.clear.tip"), OUTPUT::clear);
    }

    private Component relevanceLabel() {
        return ClientLang.tr("npcdirector.gui.relevance",
            ClientLang.tr("npcdirector.gui.relevance." + RELEVANCE_KEYS[relevance]));
    }

    private void apply() {
        /* La piel solo se envía si cambió desde el último envío. */
        String wanted = skin == null ? "" : skin.trim();
        if (!wanted.equals(skinApplied)) {
            skinApplied = wanted;
            ClientNet.send(new ApplySkinPayload(data.npcEntityId(), wanted));
        }
        java.util.List<String> items = new java.util.ArrayList<>();
        // Equipment ids are trimmed, and null slots are sent as "".
        for (String s : equip) {
            items.add(s == null ? "" : s.trim());
        }
        // Decimal values become floats and greetRange an int for the payload; every field goes in
        // one message.
        AdminFields fields = new AdminFields(
            (float) scale.value, arm, nameVisible, nameColor, items,
            lookAt, stationary, invulnerable, (float) speed.value, sitting,
            greeting, (int) greetRange.value, soundId == null ? "" : soundId.trim(),
            (float) volume.value, (float) pitch.value, enabled);
        ClientNet.send(new ApplyAdminPayload(data.npcEntityId(), name, relevance, targetable,
            path, dialogue, fields));
        onClose();
    }

    /* RENDER ------------------------------------------------------------- */

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                                   float partialTick) {
        // The backdrop is drawn here because extractBackground() is empty.
        graphics.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);

        if (summon()) {
            graphics.centeredText(font, t("summon_title"), width / 2, 8, 0xFFFFFFFF);
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
            return;
        }

        drawFrame(graphics);

        /* Marco y fondo oscuro de las listas. */
        for (int[] lb : listBoxes) {
            // A 1-pixel grey border, then a dark fill behind the list widget.
            graphics.fill(lb[0] - 1, lb[1] - 1, lb[0] + lb[2] + 1, lb[1] + lb[3] + 1, 0xFF404040);
            graphics.fill(lb[0], lb[1], lb[0] + lb[2], lb[1] + lb[3], 0xFF101010);
        }
        /* Listas vacías: caja con el texto explicativo. */
        for (int i = 0; i < emptyBoxes.size(); i++) {
            int[] b = emptyBoxes.get(i);
            graphics.fill(b[0], b[1], b[0] + b[2], b[1] + b[3], 0xFFB8B8B8);
            java.util.List<FormattedCharSequence> lines =
                font.split(emptyTexts.get(i), Math.max(20, b[2] - 6));
            int ty = b[1] + 3;
            for (FormattedCharSequence line : lines) {
                if (ty + 9 > b[1] + b[3]) {
                    break;
                }
                graphics.text(font, line, b[0] + 3, ty, 0xFF404040, false);
                ty += 10;
            }
        }

        /* Rótulos recortados al ancho del contenido. */
        for (Label lb : labels) {
            // Labels are cut to the text that fits in cw() + 8 pixels, so long translations stay
            // inside the panel.
            graphics.text(font, font.plainSubstrByWidth(lb.text().getString(), cw() + 8),
                lb.x(), lb.y(), lb.color(), false);
        }

        /* Marcas de ítem existente o desconocido en la subpestaña de equipo. */
        if (tab == TAB_LOOK && subTab == SUB_GEAR) {
            drawStatusMarks(graphics);
        }

        if (tab == TAB_OUT) {
            drawOutput(graphics);
        }

        if (!status.getString().isEmpty() && tab != TAB_OUT) {
            /* Estado en dos líneas como máximo, al pie del cuerpo. */
            java.util.List<FormattedCharSequence> lines =
                font.split(status, mainW - 20);
            int n = Math.min(2, lines.size());
            for (int i = 0; i < n; i++) {
                graphics.text(font, lines.get(lines.size() - n + i), leftX + 10,
                    bodyBottom - 11 - (n - 1 - i) * 10, 0xFF7A1F1F, false);
            }
        }

        // Widgets are drawn after the panel parts so they appear on top of them.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        /* Ayuda de la primera zona bajo el ratón. */
        for (Region g : regions) {
            // Checked after the widgets so the tooltip appears over them; only the first region
            // that matches is used.
            if (mouseX >= g.x() && mouseX < g.x() + g.w() && mouseY >= g.y() && mouseY < g.y() + g.h()) {
                graphics.setTooltipForNextFrame(font, font.split(g.tip(), 200), mouseX, mouseY);
                break;
            }
        }
    }

    private void drawFrame(GuiGraphicsExtractor graphics) {
        // Layers: a dark outer border, the grey header band, the light body and, on editor tabs,
        // an inner framed area 8 pixels in.
        graphics.fill(leftX - 1, 5, leftX + mainW + 1, bodyBottom + 1, 0xFF303030);
        graphics.fill(leftX, HEADER_Y, leftX + mainW, HEADER_Y + HEADER_H, 0xFF8B8B8B);
        graphics.fill(leftX, bodyTop - 2, leftX + mainW, bodyBottom, 0xFFD6D6D6);
        if (editorTab()) {
            int x1 = leftX + 8;
            int x2 = leftX + mainW - 8;
            int y1 = bodyTop + 2;
            int y2 = bodyBottom - 4;
            graphics.fill(x1 - 1, y1 - 1, x2 + 1, y2 + 1, 0xFF404040);
            // The inner area is black on the output tab so the light output text stays readable.
            graphics.fill(x1, y1, x2, y2, tab == TAB_OUT ? 0xFF000000 : 0xFFEDEDED);
        }
        graphics.fill(leftX, bodyBottom, leftX + mainW, bodyBottom + 1, 0xFF303030);
    }

    private void drawOutput(GuiGraphicsExtractor graphics) {
        int x = leftX + 14;
        graphics.text(font, t("commands"), x, bodyTop + 12, 0xFF55FF55, false);
        int y = bodyTop + 30;
        int bottom = bodyBottom - 8;
        int step = 10;
        // Example: bodyTop 30 and bodyBottom 230 put the first line at 60 with bottom 222, so (222
        // - 60) / 10 = 16 lines fit.
        int rows = Math.max(1, (bottom - y) / step);
        // The explanation is shown only when dev mode is off and no output has been received.
        if (!data.dev() && OUTPUT.isEmpty()) {
            /* Sin modo dev y sin salida: se explica por qué no hay nada. */
            for (FormattedCharSequence line : font.split(t("out.dev_off"), mainW - 36)) {
                graphics.text(font, line, x, y, 0xFFFFAA00, false);
                y += step;
            }
            return;
        }
        /* Las últimas líneas que caben; los fallos y rechazos en rojo. */
        int start = Math.max(0, OUTPUT.size() - rows);
        for (int i = start; i < OUTPUT.size(); i++) {
            String entry = OUTPUT.get(i);
            // Lines that contain either marker are drawn red; all others light grey.
            int color = entry.contains(" FALLO ") || entry.contains("rechazad")
                ? 0xFFFF5555 : 0xFFE0E0E0;
            graphics.text(font, font.plainSubstrByWidth(entry, mainW - 36), x, y, color, false);
            y += step;
        }
    }

    private void drawStatusMarks(GuiGraphicsExtractor graphics) {
        for (int i = 0; i < AdminFields.EQUIP_COUNT; i++) {
            // Skips hidden rows and empty slots, so marks match the equipment boxes on screen.
            if (!vis(i, 1) || Validate.isClear(equip[i])) {
                continue;
            }
            boolean exists = Validate.item(equip[i]) != null;
            Component mark = t(exists ? "item_ok" : "item_missing");
            // Right-aligned on the label line of the slot row, above its box.
            int x = cl() + cw() - font.width(mark);
            graphics.text(font, mark, x, rowY(i), exists ? 0xFF006600 : 0xFFAA0000, false);
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                                  float partialTick) {
        // Sin fondo propio: el degradado se dibuja en extractRenderState.
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the panel is open.
        return false;
    }

    /** Muestra un mensaje del servidor en la línea de estado. Si el idioma
     *  del mod no es el automático, los mensajes traducibles se vuelven a
     *  traducir con él. */
    public void showServerMessage(Component message) {
        // A translatable message is translated again with the mod's own language when a language
        // other than the automatic one is selected; other messages are shown as received.
        if (message.getContents() instanceof TranslatableContents tc
                && ClientLang.mode() != 0) {
            status = ClientLang.tr(tc.getKey(), tc.getArgs());
        } else {
            status = message;
        }
    }

    @Override
    public void tick() {
        // Rebuilding here, instead of inside a coordinate box's responder, avoids replacing the
        // widgets while one of them is still handling input.
        super.tick();
        /* Las reconstrucciones pedidas desde las casillas se hacen aquí,
           fuera del manejo de eventos. */
        if (pendingRebuild) {
            pendingRebuild = false;
            rebuildWidgets();
        }
    }
}
