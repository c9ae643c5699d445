/*
 * Stand-in for Minecraft's chat Style (only the colour matters here). Written from NPC Director's
 * calls, not Mojang's code.
 */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Colour only, no bold or italic.
 */
public final class Style {
    public static final Style EMPTY = new Style(null);

    private final TextColor color;

    private Style(TextColor color) {
        this.color = color;
    }

    public TextColor getColor() { return color; }

    public Style withColor(TextColor color) { return new Style(color); }

    public Style applyFormat(ChatFormatting format) {
        return withColor(TextColor.fromLegacyFormat(format));
    }
}
