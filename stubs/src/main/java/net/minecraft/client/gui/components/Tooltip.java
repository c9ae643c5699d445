/*
 * Stand-in for Minecraft's widget Tooltip: a message shown while the widget is hovered. Written
 * from NPC Director's calls, not Mojang's code.
 */
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }

    /** The message wrapped to tooltip width. */
    public List<FormattedCharSequence> toCharSequence(Font font) {
        return font.split(message, 170);
    }
}
