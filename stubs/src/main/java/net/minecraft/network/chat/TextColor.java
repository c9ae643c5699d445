/*
 * Stand-in for Minecraft's TextColor, written from NPC Director's calls. Not Mojang's code.
 */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;

    private TextColor(int value) {
        this.value = value;
    }

    public static TextColor fromRgb(int rgb) { return new TextColor(rgb & 0xFFFFFF); }

    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return new TextColor(format.getColor());
    }

    public int getValue() { return value; }

    @Override
    public boolean equals(Object other) { return other instanceof TextColor c && c.value == value; }

    @Override
    public int hashCode() { return value; }

    /**
     * Always hex here. Minecraft gives a format colour's name instead.
     */
    @Override
    public String toString() { return String.format("#%06X", value); }
}
