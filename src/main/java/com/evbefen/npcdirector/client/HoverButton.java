package com.evbefen.npcdirector.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/**
 * Flat button of the panels: a plain face that lightens when hovered, an
 * optional tint over it ({@link #tint}, for on/off states) and an outline
 * when it is the current tab ({@link #selected}). Subclasses can draw
 * themselves by overriding {@code extractContents}.
 */
public class HoverButton extends Button {
    /** ARGB overlay drawn over the face; 0 draws none. */
    public int tint;
    /** Marks the current tab. */
    public boolean selected;

    public HoverButton(int x, int y, int w, int h, Component label, Button.OnPress onPress) {
        super(x, y, w, h, label, onPress);
    }

    public static HoverBuilder hoverBuilder(Component label, Button.OnPress onPress) {
        return new HoverBuilder(label, onPress);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();
        // A disabled button never takes the hover shade, even when it has focus.
        boolean hover = active && isHoveredOrFocused();
        // The dark fill is the border: the face below is inset one pixel on each side.
        g.fill(x, y, x + w, y + h, 0xFF202020);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1,
                !active ? 0xFF4A4A4A : hover ? 0xFF8C8C8C : 0xFF6B6B6B);
        // The tint is drawn after the face so its alpha blends over the chosen shade.
        if (tint != 0) {
            g.fill(x + 1, y + 1, x + w - 1, y + h - 1, tint);
        }
        if (selected) {
            g.outline(x, y, w, h, 0xFFFFFFFF);
        }

        Font font = Minecraft.getInstance().font;
        Component label = getMessage();
        int color = active ? 0xFFFFFFFF : 0xFFA0A0A0;
        // Centres an 8-pixel-high line: a 20-high button puts the text 6 pixels below its top.
        int ty = y + (h - 8) / 2;
        // A label wider than the button is cut to fit (and loses its colours).
        if (font.width(label) > w - 4) {
            g.text(font, font.plainSubstrByWidth(label.getString(), w - 4), x + 2, ty, color, true);
        } else {
            g.text(font, label, x + (w - font.width(label)) / 2, ty, color, true);
        }
    }

    /** Builder like {@code Button.builder}, but it builds a HoverButton. */
    public static final class HoverBuilder {
        private final Component label;
        private final Button.OnPress onPress;
        /**
         * Without a call to bounds the button sits at 0,0 and is 150 by 20.
         */
        private int x, y, w = 150, h = 20;
        private Tooltip tooltip;

        private HoverBuilder(Component label, Button.OnPress onPress) {
            this.label = label;
            this.onPress = onPress;
        }

        public HoverBuilder bounds(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            return this;
        }

        public HoverBuilder tooltip(Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public HoverButton build() {
            HoverButton b = new HoverButton(x, y, w, h, label, onPress);
            // The tooltip stays null when tooltip was never called.
            b.setTooltip(tooltip);
            return b;
        }
    }
}
