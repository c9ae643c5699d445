/*
 * Stand-in for Minecraft's KeyEvent: a key pressed on the open screen, limited to the keys the
 * stand-in launcher can press. Written for NPC Director, not Mojang's code.
 */
package net.minecraft.client.input;

public record KeyEvent(Key key) {
    public enum Key { ESCAPE, ENTER, BACKSPACE, TAB }
}
