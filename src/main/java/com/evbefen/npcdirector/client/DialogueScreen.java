package com.evbefen.npcdirector.client;

import com.evbefen.npcdirector.network.ChooseDialoguePayload;
import com.evbefen.npcdirector.network.CloseDialoguePayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * Dialogue screen in a single panel: the NPC name, a text box that scrolls
 * with the wheel, and the options as buttons in two columns, paged when they
 * don't fit. Does not pause the game.
 *
 * Word wrap is computed once in {@code init()} (not per frame), and cut
 * option labels show their full text through a per-button {@code Tooltip}.
 */
public class DialogueScreen extends Screen {

    private static final int LINE_HEIGHT = 10;   // altura de línea del font
    private static final int ROW_HEIGHT = 22;    // altura de cada fila de opciones
    private static final int BUTTON_HEIGHT = 20;
    private static final int PAD = 8;
    private static final int HEADER_HEIGHT = 16;
    private static final int FOOTER_HEIGHT = 26;

    private static final int FRAME = 0xFFF1ECDF;        // Light border
    private static final int FRAME_SHADE = 0xFF8E897D;  // Darker border (idle buttons)
    private static final int PANEL = 0xE6C4BFB2;        // Panel background
    private static final int TITLE = 0xFF3B3830;        // NPC name
    private static final int BOX = 0x99000000;          // Inset text box
    private static final int BUTTON = 0xFFD8D3C6;       // Button face
    private static final int BUTTON_HOVER = 0xFFE9E4D6; // Hovered button face
    private static final int BUTTON_TEXT = 0xFF35322B;  // Button text

    private final String text;
    private final List<String> optionTexts;
    private final String npcName;

    private List<FormattedCharSequence> lines = List.of();
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private int boxY;
    private int boxH;
    private int optionsY;
    private int textScroll;
    private int optionPage;
    /** Per-page maximum of options = two columns × however many rows fit in the
     *  height — the rest is paged (Prev/Next), not pushed off-screen. */
    private int optionsPerPage = 2;

    private Button previous;
    private Button next;

    public DialogueScreen(String text, List<String> optionTexts, String npcName) {
        super(Component.literal(text));
        this.text = text;
        this.optionTexts = optionTexts;
        this.npcName = npcName == null ? "" : npcName;
    }

    private int innerWidth() {
        return panelW - 2 * PAD;
    }

    @Override
    protected void init() {
        // Panel width is 330 at most and 120 at least, even when the screen is narrower than 136.
        panelW = Math.max(120, Math.min(this.width - 16, 330));
        // Wrapping leaves 4 px of padding on each side inside the text box.
        lines = this.font.split(FormattedText.of(text), innerWidth() - 8);

        int space = this.height - 80;
        // The box fits the text, but can be no taller than half the free height, and that limit is
        // never below 3 lines; for example height 240 gives space 160 and a cap of 80, about 7
        // lines.
        boxH = Math.min(lines.size() * LINE_HEIGHT + 8, Math.max(3 * LINE_HEIGHT + 8, space / 2));

        // Fixed part of the panel: name + box + options + footer.
        int fixed = PAD + HEADER_HEIGHT + boxH + PAD + FOOTER_HEIGHT + PAD;
        // How many rows fit on the screen (at least 1), two columns each.
        int rowsFit = Math.max(1, (this.height - PAD - fixed) / ROW_HEIGHT);
        optionsPerPage = rowsFit * 2;

        // The panel takes the natural height of THIS page (at least one row):
        // with few options the panel is shorter. Centered vertically.
        int onPage = Math.min(optionTexts.size(), optionsPerPage);
        // Rounds up, so 3 options take 2 rows.
        int optionRows = Math.max(1, (onPage + 1) / 2);
        panelH = fixed + optionRows * ROW_HEIGHT;
        panelX = (this.width - panelW) / 2;
        panelY = Math.max(4, (this.height - panelH) / 2);

        boxY = panelY + PAD + HEADER_HEIGHT;
        optionsY = boxY + boxH + PAD;

        // Keeps scroll and page in range after a resize shrinks the layout; the first call just
        // clamps the starting zeros.
        textScroll = Math.min(textScroll, maxTextScroll());
        optionPage = Math.min(optionPage, pageCount() - 1);
        rebuildOptions();
    }

    private int pageCount() {
        return Math.max(1, (optionTexts.size() + optionsPerPage - 1) / optionsPerPage);
    }

    private int visibleLines() {
        return Math.max(1, (boxH - 8) / LINE_HEIGHT);
    }

    private int maxTextScroll() {
        return Math.max(0, lines.size() - visibleLines());
    }

    /** Flat button matching the panel: light face, 1px border, brighter face
     *  and an outline when hovered or focused. */
    private final class BeigeButton extends HoverButton {
        BeigeButton(int x, int y, int w, int h, Component label, Button.OnPress onPress) {
            super(x, y, w, h, label, onPress);
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            int x = getX(), y = getY(), w = getWidth(), h = getHeight();
            boolean hover = active && isHoveredOrFocused();
            g.fill(x, y, x + w, y + h, hover ? FRAME : FRAME_SHADE);
            g.fill(x + 1, y + 1, x + w - 1, y + h - 1, hover ? BUTTON_HOVER : BUTTON);
            if (hover) g.outline(x, y, w, h, 0xFF55B8FF);

            Component label = getMessage();
            int color = active ? BUTTON_TEXT : 0xFF8A877D;
            int tw = font.width(label);
            g.text(font, label, x + Math.max(2, (w - tw) / 2), y + (h - 8) / 2, color, false);
        }
    }

    private Button beige(Component label, int x, int y, int w, int h, Button.OnPress action) {
        return new BeigeButton(x, y, w, h, label, action);
    }

    private void rebuildOptions() {
        // Clears every widget, including close and paging, so all of them are rebuilt on each page
        // change.
        this.clearWidgets();
        int gap = 4;
        int colWidth = (innerWidth() - gap) / 2;
        // Buttons keep the index of the whole list, not of the slot, so ChooseDialoguePayload
        // always sends the position in optionTexts.
        int from = optionPage * optionsPerPage;
        int to = Math.min(optionTexts.size(), from + optionsPerPage);
        for (int i = from; i < to; i++) {
            final int index = i;
            int slot = i - from;
            int col = slot % 2;
            int row = slot / 2;
            String full = optionTexts.get(i);
            // Label too wide: shortened with "..." and the full text goes to the tooltip.
            boolean cut = font.width(full) > colWidth - 8;
            Component label = Component.literal(cut
                    ? font.plainSubstrByWidth(full, colWidth - 8 - font.width("...")) + "..."
                    : full);
            Button b = beige(label,
                    panelX + PAD + col * (colWidth + gap), optionsY + row * ROW_HEIGHT,
                    colWidth, BUTTON_HEIGHT,
                    btn -> ClientNet.send(new ChooseDialoguePayload(index)));
            if (cut) b.setTooltip(Tooltip.create(Component.literal(full)));
            this.addRenderableWidget(b);
        }

        int footerY = panelY + panelH - PAD - BUTTON_HEIGHT;
        Button close = beige(Component.literal("x"),
                panelX + panelW - PAD - BUTTON_HEIGHT, footerY,
                BUTTON_HEIGHT, BUTTON_HEIGHT,
                btn -> onClose());
        close.setTooltip(Tooltip.create(ClientLang.tr("npcdirector.gui.close")));
        this.addRenderableWidget(close);
        if (pageCount() > 1) {
            previous = beige(ClientLang.tr("npcdirector.gui.previous"),
                    panelX + PAD, footerY, 60, BUTTON_HEIGHT,
                    btn -> changePage(-1));
            next = beige(ClientLang.tr("npcdirector.gui.next"),
                    panelX + PAD + 100, footerY, 60, BUTTON_HEIGHT,
                    btn -> changePage(1));
            previous.active = optionPage > 0;
            next.active = optionPage < pageCount() - 1;
            this.addRenderableWidget(previous);
            this.addRenderableWidget(next);
        }
    }

    private void changePage(int delta) {
        int target = Math.max(0, Math.min(pageCount() - 1, optionPage + delta));
        if (target == optionPage) return;
        optionPage = target;
        rebuildOptions();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double delta) {
        boolean overText = mouseX >= panelX + PAD && mouseX <= panelX + panelW - PAD
                && mouseY >= boxY && mouseY <= boxY + boxH;
        if (overText && maxTextScroll() > 0) {
            // Moves one line per event whatever the wheel delta; scrolling up gives a positive
            // delta and moves back.
            textScroll = Math.max(0, Math.min(maxTextScroll(), textScroll - (int) Math.signum(delta)));
            return true;
        }
        if (pageCount() > 1) {
            // One page per scroll event, whatever the size of the delta.
            changePage(delta < 0 ? 1 : -1);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, delta);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Thin border.
        g.fill(panelX - 1, panelY - 1, panelX + panelW + 1, panelY + panelH + 1, FRAME);
        // Panel.
        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, PANEL);

        if (!npcName.isEmpty()) {
            g.text(font, npcName, panelX + PAD, panelY + PAD + 2, TITLE, false);
        }

        // Inset text box with a FRAME border.
        int bx = panelX + PAD;
        int bw = innerWidth();
        g.fill(bx - 1, boxY - 1, bx + bw + 1, boxY + boxH + 1, FRAME);
        g.fill(bx, boxY, bx + bw, boxY + boxH, BOX);
        int visible = visibleLines();
        for (int i = 0; i < visible && textScroll + i < lines.size(); i++) {
            g.text(font, lines.get(textScroll + i), bx + 4, boxY + 4 + i * LINE_HEIGHT, 0xFFFFFFFF);
        }
        // Scroll indicator when the text does not fit: position/total.
        if (maxTextScroll() > 0) {
            String page = (textScroll + 1) + "/" + (maxTextScroll() + 1);
            g.text(font, page, bx + bw - 4 - font.width(page), boxY + boxH - 10, 0xFFAAAAAA);
        }

        // Option page indicator.
        if (pageCount() > 1) {
            String label = (optionPage + 1) + "/" + pageCount();
            g.text(font, label, panelX + PAD + 78, panelY + panelH - PAD - 14, TITLE, false);
        }
        // The buttons (with their Tooltip) are drawn by super.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // The server is told on every close, whether from the x button or from Escape.
        ClientNet.send(new CloseDialoguePayload());
        super.onClose();
    }

    /** NPC dialogue does not pause the game. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
