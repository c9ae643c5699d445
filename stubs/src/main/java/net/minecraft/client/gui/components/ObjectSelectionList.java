/*
 * Stand-in for Minecraft's ObjectSelectionList: a scrollable column of fixed-height rows, one of
 * them selected; clicking a row hands the click to its entry. Written from NPC Director's calls,
 * not Mojang's code.
 */
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private E selected;
    /** Index of the first row shown. */
    private int scroll;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    public int addEntry(E entry) {
        entry.list = this;
        entries.add(entry);
        return entries.size() - 1;
    }

    public void setSelected(E entry) { this.selected = entry; }

    public E getSelected() { return selected; }

    public final List<E> children() { return Collections.unmodifiableList(entries); }

    public int getItemHeight() { return itemHeight; }

    public int getRowWidth() { return 220; }

    public int getRowLeft() { return getX() + width / 2 - getRowWidth() / 2; }

    protected int scrollBarX() { return getX() + width - 6; }

    private int visibleRows() { return Math.max(1, height / itemHeight); }

    private int maxScroll() { return Math.max(0, entries.size() - visibleRows()); }

    /** Top of the row at this index, as currently scrolled. */
    public int getRowTop(int index) { return getY() + (index - scroll) * itemHeight; }

    /** Whether the row at this index is inside the list's area. */
    public boolean isRowShown(int index) { return index >= scroll && index < scroll + visibleRows(); }

    private E entryAt(double mouseX, double mouseY) {
        if (mouseX < getRowLeft() || mouseX >= getRowLeft() + getRowWidth()) return null;
        int index = scroll + (int) Math.floor((mouseY - getY()) / itemHeight);
        return mouseY >= getY() && isRowShown(index) && index < entries.size() ? entries.get(index) : null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        E entry = entryAt(event.x(), event.y());
        return entry != null && entry.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (maxScroll() == 0) return false;
        // Each wheel notch moves the view one whole row, clamped to 0..maxScroll. Minecraft's list
        // scrolls by pixels, so rows can be partly shown there but never here.
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(scrollY)));
        return true;
    }

    protected void extractListBackground(GuiGraphicsExtractor g) {
        g.fill(getX(), getY(), getX() + width, getY() + height, 0xC0000000);
    }

    protected void extractListSeparators(GuiGraphicsExtractor g) {
        g.fill(getX(), getY() - 1, getX() + width, getY(), 0xFF808080);
        g.fill(getX(), getY() + height, getX() + width, getY() + height + 1, 0xFF808080);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        extractListBackground(g);
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
        E hovered = isHovered ? entryAt(mouseX, mouseY) : null;
        // Only rows wholly inside the list are drawn. A height that is not a multiple of
        // itemHeight leaves an empty strip at the bottom: for example, 100 with rows of 24 shows 4
        // rows and 4 spare pixels.
        for (int i = scroll; i < entries.size() && isRowShown(i); i++) {
            E entry = entries.get(i);
            if (entry == selected) g.outline(getRowLeft(), getRowTop(i), getRowWidth(), itemHeight, 0xFFA0A0A0);
            entry.extractContent(g, mouseX, mouseY, entry == hovered, partialTick);
        }
        if (maxScroll() > 0) {
            int bar = Math.max(8, height * visibleRows() / entries.size());
            int top = getY() + (height - bar) * scroll / maxScroll();
            g.fill(scrollBarX(), top, scrollBarX() + 6, top + bar, 0xFF808080);
        }
        extractListSeparators(g);
    }

    public abstract static class Entry<E extends Entry<E>> {
        ObjectSelectionList<E> list;

        public abstract void extractContent(GuiGraphicsExtractor g, int mouseX, int mouseY, boolean hovered,
                float partialTick);

        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) { return false; }

        public abstract Component getNarration();

        private int index() { return list.entries.indexOf(this); }

        public int getContentX() { return list.getRowLeft() + 2; }

        public int getContentY() { return list.getRowTop(index()) + 1; }

        public int getContentWidth() { return list.getRowWidth() - 4; }
    }
}
