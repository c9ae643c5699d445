/*
 * Stand-in for Minecraft's Font: a fixed advance of 6 px per character and 9 px lines, with the
 * measuring and wrapping NPC Director calls. Written from the mod's calls, not Mojang's code.
 */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** Width of every character, in GUI pixels. */
    static final int ADVANCE = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.length() * ADVANCE;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence line) {
        return width(line.text());
    }

    /**
     * Wraps at spaces to lines no wider than maxWidth; a word longer than a line is cut, and '\n'
     * always starts a new line. Each line keeps the text's colour.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        Style style = text.getStyle();
        TextColor color = style == null ? null : style.getColor();
        int max = Math.max(1, maxWidth / ADVANCE);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String rest : text.getString().split("\n", -1)) {
            while (rest.length() > max) {
                int cut = rest.lastIndexOf(' ', max);
                if (cut <= 0) {
                    lines.add(new FormattedCharSequence(rest.substring(0, max), color));
                    rest = rest.substring(max);
                } else {
                    lines.add(new FormattedCharSequence(rest.substring(0, cut), color));
                    rest = rest.substring(cut + 1);
                }
            }
            lines.add(new FormattedCharSequence(rest, color));
        }
        return lines;
    }

    /** The longest start of the text that is no wider than maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.max(0, Math.min(text.length(), maxWidth / ADVANCE)));
    }
}
