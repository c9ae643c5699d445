/*
 * Stand-in for Minecraft's FormattedCharSequence: one line of laid-out text with its colour.
 * Written from NPC Director's calls, not Mojang's code.
 */
package net.minecraft.util;

import net.minecraft.network.chat.TextColor;

/** A line as Font.split makes it; a null colour means the colour the caller draws it with. */
public record FormattedCharSequence(String text, TextColor color) {
}
