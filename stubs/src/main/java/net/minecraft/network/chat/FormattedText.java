/*
 * Stand-in for Minecraft's FormattedText: a piece of text that can be measured and wrapped.
 * Written from NPC Director's calls, not Mojang's code.
 */
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();

    /** The colour of this text, or null for the default. */
    default Style getStyle() { return Style.EMPTY; }

    static FormattedText of(String text) {
        return () -> text;
    }
}
