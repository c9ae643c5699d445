/*
 * Stand-in for Minecraft's GuiGraphicsExtractor: records what a screen draws (fills, gradients,
 * outlines, text, one tooltip) and paints it into an image with java.awt. Written from NPC
 * Director's calls, not Mojang's code.
 */
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphicsExtractor {
    static {
        // The headless property is set only when nothing set it before, so AWT images can be
        // painted on machines without a display; a value given on the command line wins.
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
    }

    private static java.awt.Font awtFont;
    private static int ascent;
    private static boolean fontTried;

    private final int width;
    private final int height;
    private final List<Consumer<Graphics2D>> ops = new ArrayList<>();
    private List<FormattedCharSequence> tooltip;
    private int tooltipX;
    private int tooltipY;

    /** A frame for a GUI of this size (in GUI pixels). */
    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        int x = Math.min(x1, x2), y = Math.min(y1, y2), w = Math.abs(x2 - x1), h = Math.abs(y2 - y1);
        ops.add(g -> {
            g.setColor(new Color(argb, true));
            g.fillRect(x, y, w, h);
        });
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int argbTop, int argbBottom) {
        int x = Math.min(x1, x2), y = Math.min(y1, y2), w = Math.abs(x2 - x1), h = Math.abs(y2 - y1);
        ops.add(g -> {
            g.setPaint(new GradientPaint(0, y, new Color(argbTop, true), 0, y + h, new Color(argbBottom, true)));
            g.fillRect(x, y, w, h);
        });
    }

    /** A one-pixel frame just inside the box x, y, w, h. */
    public void outline(int x, int y, int w, int h, int argb) {
        fill(x, y, x + w, y + 1, argb);
        fill(x, y + h - 1, x + w, y + h, argb);
        fill(x, y + 1, x + 1, y + h - 1, argb);
        fill(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    public void text(Font font, String text, int x, int y, int argb) {
        text(font, text, x, y, argb, true);
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        run(text, null, x, y, argb, shadow);
    }

    public void text(Font font, Component text, int x, int y, int argb) {
        text(font, text, x, y, argb, true);
    }

    /** Each part of the component is drawn in its own style colour, else in argb. */
    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        List<FormattedCharSequence> runs = new ArrayList<>();
        collectRuns(text, null, runs);
        for (FormattedCharSequence part : runs) {
            run(part.text(), part.color(), x, y, argb, shadow);
            x += font.width(part.text());
        }
    }

    public void text(Font font, FormattedCharSequence line, int x, int y, int argb) {
        text(font, line, x, y, argb, true);
    }

    public void text(Font font, FormattedCharSequence line, int x, int y, int argb, boolean shadow) {
        run(line.text(), line.color(), x, y, argb, shadow);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int argb) {
        text(font, text, centerX - font.width(text) / 2, y, argb, true);
    }

    /** Only the last tooltip set in a frame is drawn, over everything else. */
    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int x, int y) {
        tooltip = lines;
        tooltipX = x;
        tooltipY = y;
    }

    /** Paints the recorded frame, tooltip last, into an ARGB image scale times the GUI size. */
    public BufferedImage paint(int scale) {
        BufferedImage image = new BufferedImage(width * scale, height * scale, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.scale(scale, scale);
        for (Consumer<Graphics2D> op : ops) op.accept(g);
        if (tooltip != null && !tooltip.isEmpty()) {
            GuiGraphicsExtractor top = new GuiGraphicsExtractor(width, height);
            top.tooltipBox(tooltip, tooltipX, tooltipY);
            for (Consumer<Graphics2D> op : top.ops) op.accept(g);
        }
        g.dispose();
        return image;
    }

    /** A dark box with the lines, beside the mouse and kept on the screen. */
    private void tooltipBox(List<FormattedCharSequence> lines, int mouseX, int mouseY) {
        int w = 0;
        for (FormattedCharSequence line : lines) w = Math.max(w, line.text().length() * Font.ADVANCE);
        int h = lines.size() * 10 - 1;
        int x = mouseX + 12, y = mouseY - 12;
        if (x + w + 4 > width) x = Math.max(4, mouseX - 16 - w);
        y = Math.max(4, Math.min(y, height - h - 4));
        fill(x - 3, y - 3, x + w + 3, y + h + 3, 0xF0100010);
        outline(x - 3, y - 3, w + 6, h + 6, 0xFF50407F);
        for (FormattedCharSequence line : lines) {
            run(line.text(), line.color(), x, y, 0xFFFFFFFF, true);
            y += 10;
        }
    }

    private static void collectRuns(Component c, TextColor inherited, List<FormattedCharSequence> out) {
        Style style = c.getStyle();
        TextColor color = style != null && style.getColor() != null ? style.getColor() : inherited;
        out.add(new FormattedCharSequence(c.getContents().resolve(), color));
        for (Component sibling : c.getSiblings()) collectRuns(sibling, color, out);
    }

    private void run(String text, TextColor color, int x, int y, int argb, boolean shadow) {
        if (text == null || text.isEmpty()) return;
        int c = color == null ? argb : (argb & 0xFF000000) | color.getValue();
        if (shadow) glyphs(text, x + 1, y + 1, (c & 0xFF000000) | ((c & 0xFCFCFC) >> 2));
        glyphs(text, x, y, c);
    }

    /** One glyph per 6x9 cell, so what is painted matches Font's widths. */
    private void glyphs(String text, int x, int y, int argb) {
        ops.add(g -> {
            java.awt.Font f = awtFont();
            g.setColor(new Color(argb, true));
            if (f != null) g.setFont(f);
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                if (ch <= ' ') continue;
                // Each character sits in its own fixed cell of Font.ADVANCE pixels, unlike
                // Minecraft's font, in which glyphs have their own widths, so 'i' is narrower than
                // 'M'.
                int cx = x + i * Font.ADVANCE;
                if (f != null) {
                    g.drawString(String.valueOf(ch), cx, y + ascent);
                } else {
                    // Without a usable AWT font, each visible character becomes a filled box
                    // Font.ADVANCE - 1 wide and 7 high, so layout can still be checked though the
                    // text cannot be read.
                    g.fillRect(cx, y + 1, Font.ADVANCE - 1, 7);
                }
            }
        });
    }

    /** The largest monospaced font whose cell fits 6x9; null (boxes are drawn) without fonts. */
    private static synchronized java.awt.Font awtFont() {
        if (fontTried) return awtFont;
        fontTried = true;
        try {
            FontRenderContext frc = new FontRenderContext(null, true, true);
            // Sizes step down by 0.5 from 12 to 4, and the first one that fits is kept: its 'M'
            // advance must fit Font.ADVANCE and its ascent plus descent must fit 9.5. If none
            // fits, awtFont stays null for good because fontTried is already set.
            for (float size = 12f; size >= 4f; size -= 0.5f) {
                java.awt.Font f = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 1).deriveFont(size);
                LineMetrics m = f.getLineMetrics("Mg", frc);
                double advance = f.getStringBounds("M", frc).getWidth();
                if (advance <= Font.ADVANCE && m.getAscent() + m.getDescent() <= 9.5f) {
                    awtFont = f;
                    ascent = Math.min(8, Math.round(m.getAscent()));
                    break;
                }
            }
        } catch (Throwable e) {
            awtFont = null;
        }
        return awtFont;
    }
}
