/*
 * Stand-in for Minecraft's EditBox: a one-line text field with a hint, a length limit, a text
 * colour and a responder told of every change. Typing always goes at the end. Written from NPC
 * Director's calls, not Mojang's code.
 */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;
    private int textColor = 0xFFE0E0E0;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) change(value.substring(0, maxLength));
    }

    public void setHint(Component hint) { this.hint = hint; }

    public void setValue(String text) {
        change(text.length() > maxLength ? text.substring(0, maxLength) : text);
    }

    public String getValue() { return value; }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setTextColor(int color) { this.textColor = color; }

    private void change(String next) {
        if (next.equals(value)) return;
        value = next;
        if (responder != null) responder.accept(next);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) { return true; }

    @Override
    public boolean charTyped(CharacterEvent event) {
        int cp = event.codepoint();
        if (cp < ' ' || cp == 0x7F || cp == '\u00A7') return false;
        String typed = new String(Character.toChars(cp));
        if (value.length() + typed.length() <= maxLength) change(value + typed);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only Backspace is handled, and it always removes the last code point. Minecraft's
        // EditBox edits at a cursor and also handles Delete, the arrow keys, Home, End and
        // clipboard shortcuts.
        if (event.key() != KeyEvent.Key.BACKSPACE) return false;
        if (!value.isEmpty()) change(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
        return true;
    }

    /** A black field with a grey border; focused, the border is white and the end of the text is shown. */
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        g.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        int ty = y + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) {
            g.text(font, font.plainSubstrByWidth(hint.getString(), width - 8), x + 4, ty, 0xFF707070, true);
            return;
        }
        String shown = font.plainSubstrByWidth(value, width - 8);
        if (isFocused()) {
            int fits = Math.max(0, (width - 8) / font.width("_"));
            // Focused, the text always ends in an underscore that does not blink and is cut from
            // the left to the cells that fit. Minecraft's field blinks its cursor at the cursor
            // position instead.
            shown = value + "_";
            if (shown.length() > fits) shown = shown.substring(shown.length() - fits);
        }
        g.text(font, shown, x + 4, ty, active ? textColor : 0xFF707070, true);
    }
}
