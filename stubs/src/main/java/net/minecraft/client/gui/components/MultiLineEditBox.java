/*
 * Stand-in for Minecraft's MultiLineEditBox: a wrapped, scrollable text area with a placeholder,
 * a character limit and a listener told of every change. Typing always goes at the end and Enter
 * starts a new line. Written from NPC Director's calls, not Mojang's code.
 */
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class MultiLineEditBox extends AbstractWidget {
    private final Font font;
    private final Component placeholder;
    private String value = "";
    private int characterLimit = Integer.MAX_VALUE;
    private Consumer<String> valueListener;
    /** Index of the first wrapped line shown. */
    private int scroll;

    private MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        this.placeholder = placeholder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void setCharacterLimit(int limit) {
        this.characterLimit = limit;
        if (value.length() > limit) change(value.substring(0, limit));
    }

    public void setValue(String text) {
        change(text.length() > characterLimit ? text.substring(0, characterLimit) : text);
    }

    public String getValue() { return value; }

    public void setValueListener(Consumer<String> listener) { this.valueListener = listener; }

    private void change(String next) {
        if (next.equals(value)) return;
        value = next;
        if (valueListener != null) valueListener.accept(next);
    }

    private void type(String text) {
        if (value.length() + text.length() <= characterLimit) change(value + text);
        // The view jumps to the last lines after every keystroke, even when the character limit
        // rejected it. Minecraft's box instead scrolls just enough to keep its cursor in view.
        scroll = maxScroll();
    }

    private List<FormattedCharSequence> lines() {
        // The focused box wraps with a trailing underscore for the cursor, which is always at the
        // end here. Focus alone can therefore add a wrapped line and raise maxScroll.
        return font.split(FormattedText.of(value + (isFocused() ? "_" : "")), width - 12);
    }

    private int visibleLines() {
        return Math.max(1, (height - 8) / font.lineHeight);
    }

    private int maxScroll() {
        return Math.max(0, lines().size() - visibleLines());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) { return true; }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (maxScroll() == 0) return false;
        // Each wheel notch moves the view one whole wrapped line, clamped to 0..maxScroll;
        // Minecraft's text area scrolls by pixels.
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(scrollY)));
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        int cp = event.codepoint();
        if (cp < ' ' || cp == 0x7F || cp == '\u00A7') return false;
        type(new String(Character.toChars(cp)));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == KeyEvent.Key.ENTER) {
            type("\n");
            return true;
        }
        if (event.key() != KeyEvent.Key.BACKSPACE) return false;
        if (!value.isEmpty()) change(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
        scroll = maxScroll();
        return true;
    }

    /** A black box with a grey border (white when focused), the visible lines and a scroll bar. */
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        g.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        if (value.isEmpty() && !isFocused()) {
            List<FormattedCharSequence> hint = font.split(placeholder, width - 12);
            for (int i = 0; i < Math.min(hint.size(), visibleLines()); i++) {
                g.text(font, hint.get(i), x + 4, y + 4 + i * font.lineHeight, 0xFF707070, true);
            }
            return;
        }
        List<FormattedCharSequence> lines = lines();
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
        int shown = visibleLines();
        for (int i = 0; i < shown && scroll + i < lines.size(); i++) {
            g.text(font, lines.get(scroll + i), x + 4, y + 4 + i * font.lineHeight, 0xFFE0E0E0, true);
        }
        if (lines.size() > shown) {
            int track = height - 2;
            int bar = Math.max(8, track * shown / lines.size());
            int top = y + 1 + (track - bar) * scroll / Math.max(1, lines.size() - shown);
            g.fill(x + width - 5, top, x + width - 1, top + bar, 0xFF808080);
        }
    }

    public static class Builder {
        private int x;
        private int y;
        private Component placeholder = Component.empty();

        public Builder setX(int x) {
            this.x = x;
            return this;
        }

        public Builder setY(int y) {
            this.y = y;
            return this;
        }

        public Builder setPlaceholder(Component placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public MultiLineEditBox build(Font font, int width, int height, Component message) {
            return new MultiLineEditBox(font, x, y, width, height, placeholder, message);
        }
    }
}
