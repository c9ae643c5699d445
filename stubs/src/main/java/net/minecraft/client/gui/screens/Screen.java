/*
 * Stand-in for Minecraft's Screen: a titled set of widgets with focus, drawing and tooltips, plus
 * the hooks the stand-in launcher drives it with (describe, click, scroll, type, key, shot).
 * Written from NPC Director's calls, not Mojang's code.
 */
package net.minecraft.client.gui.screens;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Screen {
    /** Pixels per GUI pixel in shot images. */
    private static final int SHOT_SCALE = 2;

    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() { return title; }

    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        clearWidgets();
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** Drops every widget; the focused one goes too, without being told. */
    protected void clearWidgets() {
        widgets.clear();
        focused = null;
    }

    public void onClose() {
        minecraft.setScreenAndShow(null);
    }

    public void removed() {
    }

    public void tick() {
    }

    public boolean isPauseScreen() { return true; }

    /** Offers the wheel to the widgets under the mouse, topmost first. */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        List<AbstractWidget> under = List.copyOf(widgets);
        // Here each widget under the mouse is tried, last added first, until one takes the wheel;
        // Minecraft asks only the first child under the mouse, in the order added.
        for (int i = under.size() - 1; i >= 0; i--) {
            AbstractWidget w = under.get(i);
            if (w.isMouseOver(mouseX, mouseY) && w.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        }
        return false;
    }

    /** A dim veil over the world. */
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
    }

    /** Draws the widgets, then the tooltip of the topmost one under the mouse. */
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : List.copyOf(widgets)) w.extractRenderState(g, mouseX, mouseY, partialTick);
        AbstractWidget hovered = null;
        for (AbstractWidget w : widgets) {
            if (w.visible && w.isHovered()) hovered = w;
        }
        if (hovered != null && hovered.getTooltip() != null) {
            g.setTooltipForNextFrame(font, hovered.getTooltip().toCharSequence(font), mouseX, mouseY);
        }
    }

    // Launcher hooks -------------------------------------------------------------------------

    /** One line per widget (list rows indented below their list): kind, bounds, text, marks. */
    public List<String> describe() {
        List<String> out = new ArrayList<>();
        for (AbstractWidget w : widgets) {
            String kind;
            String text;
            if (w instanceof EditBox box) {
                kind = "edit";
                text = box.getValue();
            } else if (w instanceof MultiLineEditBox box) {
                kind = "multiline";
                text = box.getValue();
            } else if (w instanceof ObjectSelectionList<?> list) {
                kind = "list";
                text = list.children().size() + " rows";
            } else if (w instanceof Button) {
                kind = "button";
                text = w.getMessage().getString();
            } else {
                kind = w.getClass().getSimpleName();
                text = w.getMessage().getString();
            }
            StringBuilder line = new StringBuilder(kind).append(' ')
                    .append(bounds(w.getX(), w.getY(), w.getWidth(), w.getHeight()))
                    .append(" \"").append(text.replace("\n", "\\n")).append('"');
            if (!w.visible) line.append(" hidden");
            if (!w.active) line.append(" inactive");
            if (isSelected(w)) line.append(" selected");
            if (w.isFocused()) line.append(" focused");
            out.add(line.toString());
            if (w instanceof ObjectSelectionList<?> list) describeRows(list, out);
        }
        return out;
    }

    private static <E extends ObjectSelectionList.Entry<E>> void describeRows(ObjectSelectionList<E> list,
            List<String> out) {
        List<E> rows = list.children();
        for (int i = 0; i < rows.size(); i++) {
            E row = rows.get(i);
            String where = list.isRowShown(i)
                    ? bounds(list.getRowLeft(), list.getRowTop(i), list.getRowWidth(), list.getItemHeight())
                    : "(scrolled out)";
            out.add("  row " + where + " \"" + row.getNarration().getString() + "\""
                    + (row == list.getSelected() ? " selected" : ""));
        }
    }

    private static String bounds(int x, int y, int w, int h) {
        return x + "," + y + " " + w + "x" + h;
    }

    /** A widget may mark itself as the current one (a tab) with a public boolean field "selected". */
    private static boolean isSelected(AbstractWidget w) {
        try {
            return w.getClass().getField("selected").getBoolean(w);
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            return false;
        }
    }

    private AbstractWidget widgetAt(double x, double y) {
        AbstractWidget found = null;
        for (AbstractWidget w : widgets) {
            // The last widget added under the point wins here; Minecraft's getChildAt takes the
            // first.
            if (w.isMouseOver(x, y)) found = w;
        }
        return found;
    }

    private void focus(AbstractWidget next) {
        if (focused == next) return;
        AbstractWidget previous = focused;
        focused = next;
        if (previous != null) previous.setFocused(false);
        if (next != null) next.setFocused(true);
    }

    /** Focuses the topmost usable widget at the point (or none) and clicks it. */
    public void click(double x, double y) {
        AbstractWidget target = widgetAt(x, y);
        focus(target);
        if (target != null) target.mouseClicked(new MouseButtonEvent(x, y, 0), false);
    }

    public void scroll(double x, double y, double delta) {
        mouseScrolled(x, y, 0, delta);
    }

    /** Types the text, character by character, into the focused widget. */
    public void type(String text) {
        if (focused == null) return;
        AbstractWidget target = focused;
        text.codePoints().forEach(cp -> target.charTyped(new CharacterEvent(cp)));
    }

    /** escape closes the screen, tab moves the focus on, enter and backspace go to the focused widget. */
    public void key(String name) {
        KeyEvent.Key key;
        try {
            key = KeyEvent.Key.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("unknown key: " + name);
        }
        switch (key) {
        // Escape always closes here; Minecraft first asks shouldCloseOnEsc, which a screen may
        // override.
        case ESCAPE -> onClose();
        case TAB -> {
            List<AbstractWidget> usable = widgets.stream().filter(w -> w.active && w.visible).toList();
            if (!usable.isEmpty()) focus(usable.get((usable.indexOf(focused) + 1) % usable.size()));
        }
        default -> {
            if (focused != null) focused.keyPressed(new KeyEvent(key));
        }
        }
    }

    /** Paints the background and the screen, with the mouse at the point, at twice the GUI size. */
    public BufferedImage shot(int mouseX, int mouseY) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(width, height);
        g.fill(0, 0, width, height, 0xFF5F7F9F);
        extractBackground(g, mouseX, mouseY, 0);
        extractRenderState(g, mouseX, mouseY, 0);
        return g.paint(SHOT_SCALE);
    }
}
