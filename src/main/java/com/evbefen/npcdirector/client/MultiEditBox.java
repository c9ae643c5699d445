/*
 * A multi-line text editor that keeps the whole text in value, with '\n' marking paragraph breaks.
 * layout() turns that text into wrapped rows stored in lines, and rebuilds them only when dirty is
 * set or the inner width has changed. Key, character and mouse handlers edit value or move cursor,
 * and then call changed() or ensureVisible(), so that scrollLine keeps the cursor's row on screen.
 * Rendering reads the same rows to draw the text, a cursor that blinks on the count from tick(),
 * and a scrollbar. Any edit to value must set dirty before rows are read again, or the rows will
 * point at stale offsets.
 */
package com.evbefen.npcdirector.client;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.AbstractGui;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.util.SharedConstants;
import net.minecraft.util.text.ITextComponent;

import org.lwjgl.glfw.GLFW;

public class MultiEditBox extends Widget implements Tipped {

    private static final char NEWLINE = '\n';
    private final FontRenderer font;
    private final ITextComponent hint;
    private ITextComponent tip;
    private String value = "";
    /**
     * setValue and insert both cut text to this many characters. setCharacterLimit does not trim a
     * value that is already longer.
     */
    private int limit = 32767;
    /**
     * Character index into value, from 0 up to value.length(), so it may sit just past the last
     * character.
     */
    private int cursor;
    private int scrollLine;
    /**
     * Counts ticks; the cursor is drawn while blink / 6 is even, so it shows for 6 ticks and then
     * hides for 6.
     */
    private int blink;
    /**
     * Focus state owned by this widget, set on every click and flipped by the focus-change
     * handler. Typing and key handling work only while it is true.
     */
    private boolean focusedBox;
    private Consumer<String> listener = s -> {
    };
    /**
     * Each entry is {start, end}, end exclusive. Rows never include the '\n' itself, and an empty
     * paragraph gets a zero-length row.
     */
    private final List<int[]> lines = new ArrayList<>();
    private boolean dirty = true;
    private int layoutWidth = -1;

    public MultiEditBox(FontRenderer font, int x, int y, int width, int height, ITextComponent hint) {
        super(x, y, width, height, hint);
        this.font = font;
        this.hint = hint;
    }

    public void setCharacterLimit(int limit) {
        this.limit = limit;
    }

    public void setValueListener(Consumer<String> listener) {
        this.listener = listener;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tip = tooltip.text();
    }

    @Override
    public ITextComponent tip() {
        return tip;
    }

    public String getValue() {
        return value;
    }

    /**
     * Truncates to the limit, puts the cursor at the end and marks the rows stale. It does not
     * call the listener and does not adjust scrollLine.
     */
    public void setValue(String text) {
        this.value = text.length() > limit ? text.substring(0, limit) : text;
        this.cursor = value.length();
        this.dirty = true;
    }

    public void tick() {
        blink++;
    }

    private int innerWidth() {
        // Leaves 5 px of padding on each side, matching the x + 5 offset used when drawing text.
        return field_230688_j_ - 10;
    }

    private int visibleLines() {
        // Rows are 10 px tall after 4 px of padding at top and bottom; a height of 50 gives (50 -
        // 8) / 10 = 4 rows, and never fewer than 1.
        return Math.max(1, (field_230689_k_ - 8) / 10);
    }

    // Splits the value into wrapped display lines, stored as [start, end) offsets.
    private void layout() {
        if (!dirty && layoutWidth == innerWidth()) {
            return;
        }
        dirty = false;
        layoutWidth = innerWidth();
        lines.clear();
        int pos = 0;
        int n = value.length();
        while (true) {
            int nl = value.indexOf(NEWLINE, pos);
            int end = nl < 0 ? n : nl;
            int start = pos;
            // An empty paragraph (an empty value, or two '\n' in a row) still gets a row, so the
            // cursor has somewhere to sit.
            if (start == end) {
                lines.add(new int[]{start, end});
            }
            while (start < end) {
                String rest = value.substring(start, end);
                String fit = font.func_238412_a_(rest, layoutWidth);
                // Taking at least one character means a glyph wider than the box still moves start
                // forward instead of looping forever.
                int take = Math.max(1, fit.length());
                if (take < rest.length()) {
                    // Breaks after the last space in the part that fits. For "hello world foo"
                    // where "hello wor" fits, lastIndexOf gives 5, take becomes 6, and the row is
                    // "hello ". A space at index 0 is ignored, so the row is not left empty.
                    int space = rest.lastIndexOf(' ', take - 1);
                    if (space > 0) {
                        take = space + 1;
                    }
                }
                lines.add(new int[]{start, start + take});
                start += take;
            }
            if (nl < 0) {
                return;
            }
            pos = nl + 1;
            // Text that ends in '\n' gets a trailing empty row: "ab\n" yields {0,2} and {3,3}, so
            // a cursor at 3 lands on its own row.
            if (pos == n) {
                lines.add(new int[]{n, n});
                return;
            }
        }
    }

    /**
     * Returns the last row whose start is at or before index. An index on a wrap boundary
     * therefore belongs to the later row. Layout always yields at least one row, so 0 is a valid
     * result.
     */
    private int lineOf(int index) {
        layout();
        int found = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i)[0] <= index) {
                found = i;
            } else {
                break;
            }
        }
        return found;
    }

    private void insert(String text) {
        // Keeps '\n' and only those characters that SharedConstants.func_71566_a accepts.
        StringBuilder clean = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == NEWLINE || SharedConstants.func_71566_a(c)) {
                clean.append(c);
            }
        }
        int room = limit - value.length();
        if (room <= 0 || clean.length() == 0) {
            return;
        }
        // Partial inserts are cut to the remaining room: with limit 10, a value of length 8 and
        // "abcd" inserted, only "ab" is added and the cursor moves by 2.
        String add = clean.length() > room ? clean.substring(0, room) : clean.toString();
        value = value.substring(0, cursor) + add + value.substring(cursor);
        cursor += add.length();
        changed();
    }

    private void changed() {
        // dirty must be set before ensureVisible, because ensureVisible calls lineOf, which relies
        // on layout() rebuilding rows from the new value.
        dirty = true;
        listener.accept(value);
        ensureVisible();
    }

    private void ensureVisible() {
        // Scrolls the least needed. With 4 visible rows, scrollLine 0 and the cursor on row 5,
        // scrollLine becomes 5 - 4 + 1 = 2, showing rows 2 to 5.
        int line = lineOf(cursor);
        if (line < scrollLine) {
            scrollLine = line;
        } else if (line >= scrollLine + visibleLines()) {
            scrollLine = line - visibleLines() + 1;
        }
    }

    @Override
    public boolean func_231042_a_(char c, int modifiers) {
        // Each typed character goes through insert, so it gets the same filtering and limit as any
        // other input.
        if (field_230693_o_ && field_230694_p_ && focusedBox) {
            insert(String.valueOf(c));
            return true;
        }
        return false;
    }

    @Override
    public boolean func_231049_c__(boolean forward) {
        if (field_230693_o_ && field_230694_p_) {
            // Toggles focus regardless of direction and returns the new state: true while gaining
            // focus, false while giving it up.
            focusedBox = !focusedBox;
            return focusedBox;
        }
        return false;
    }

    @Override
    public boolean func_231046_a_(int keyCode, int scanCode, int modifiers) {
        if (!field_230693_o_ || !field_230694_p_ || !focusedBox) {
            return false;
        }
        if (Screen.func_231168_h_(keyCode)) {
            // If Screen.func_231168_h_ accepts the key, the string from the client's
            // field_195559_v goes through insert, with the same filtering and limit as typing.
            insert(Minecraft.func_71410_x().field_195559_v.func_197965_a());
            return true;
        }
        // Rows must be current before the cases below index into lines.
        layout();
        switch (keyCode) {
            case GLFW.GLFW_KEY_ENTER:
            case GLFW.GLFW_KEY_KP_ENTER:
                insert(String.valueOf(NEWLINE));
                return true;
            case GLFW.GLFW_KEY_BACKSPACE:
                if (cursor > 0) {
                    // Deleting a '\n' this way merges two paragraphs; the next layout rebuilds the
                    // rows.
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                    changed();
                }
                return true;
            case GLFW.GLFW_KEY_DELETE:
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                    changed();
                }
                return true;
            case GLFW.GLFW_KEY_LEFT:
                cursor = Math.max(0, cursor - 1);
                ensureVisible();
                return true;
            case GLFW.GLFW_KEY_RIGHT:
                cursor = Math.min(value.length(), cursor + 1);
                ensureVisible();
                return true;
            case GLFW.GLFW_KEY_UP:
            case GLFW.GLFW_KEY_DOWN: {
                int line = lineOf(cursor);
                int target = keyCode == GLFW.GLFW_KEY_UP ? line - 1 : line + 1;
                if (target >= 0 && target < lines.size()) {
                    int[] from = lines.get(line);
                    // Measures the pixel width of the text before the cursor on the current row.
                    // The cursor then goes to the longest prefix of the target row that fits in
                    // that width, so it keeps roughly the same column.
                    int width = font.func_78256_a(value.substring(from[0], Math.max(from[0], Math.min(cursor, from[1]))));
                    int[] to = lines.get(target);
                    String text = value.substring(to[0], to[1]);
                    cursor = to[0] + font.func_238412_a_(text, width).length();
                    ensureVisible();
                }
                return true;
            }
            case GLFW.GLFW_KEY_HOME:
                cursor = lines.get(lineOf(cursor))[0];
                ensureVisible();
                return true;
            case GLFW.GLFW_KEY_END: {
                int[] row = lines.get(lineOf(cursor));
                // A wrapped row ends where the next row of its paragraph starts, so the cursor
                // stops one short of it to stay on this row.
                cursor = row[1] < value.length() && value.charAt(row[1]) != NEWLINE ? row[1] - 1 : row[1];
                ensureVisible();
                return true;
            }
            default:
                // Unhandled keys return false so other handlers can process them.
                return false;
        }
    }

    @Override
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        boolean inside = field_230693_o_ && field_230694_p_
                && mouseX >= field_230690_l_ && mouseX < field_230690_l_ + field_230688_j_
                && mouseY >= field_230691_m_ && mouseY < field_230691_m_ + field_230689_k_;
        // Any click, inside or outside, updates focus, so clicking elsewhere removes it.
        focusedBox = inside;
        if (inside && button == 0) {
            layout();
            // Picks the row from the click height. With top 100, a click at y 127 and scrollLine
            // 2, (127 - 100 - 4) / 10 = 2, so the result is row 4, clamped to the existing rows.
            int row = scrollLine + (int) ((mouseY - field_230691_m_ - 4) / 10.0);
            row = Math.max(0, Math.min(lines.size() - 1, row));
            int[] line = lines.get(row);
            String text = value.substring(line[0], line[1]);
            // Places the cursor after the longest prefix of that row that fits between the text
            // start (left + 5) and the mouse. Buttons other than 0 change focus but do not move
            // the cursor.
            cursor = line[0] + font.func_238412_a_(text, (int) mouseX - field_230690_l_ - 5).length();
            ensureVisible();
        }
        return inside;
    }

    @Override
    public boolean func_231043_a_(double mouseX, double mouseY, double delta) {
        if (!field_230694_p_ || mouseX < field_230690_l_ || mouseX >= field_230690_l_ + field_230688_j_
                || mouseY < field_230691_m_ || mouseY >= field_230691_m_ + field_230689_k_) {
            return false;
        }
        layout();
        int max = Math.max(0, lines.size() - visibleLines());
        // Each scroll event moves one row, against the sign of delta, and is clamped to 0..rows -
        // visible. With 10 rows and 4 visible, the range is 0 to 6.
        scrollLine = Math.max(0, Math.min(max, scrollLine - (int) Math.signum(delta)));
        return true;
    }

    @Override
    public void func_230431_b_(MatrixStack poseStack, int mouseX, int mouseY, float partialTick) {
        layout();
        int border = focusedBox ? -1 : -6250336;
        // The outer rectangle is one pixel larger on every side, so after the inner fill it shows
        // as a border whose colour depends on focus.
        AbstractGui.func_238467_a_(poseStack, field_230690_l_ - 1, field_230691_m_ - 1,
                field_230690_l_ + field_230688_j_ + 1, field_230691_m_ + field_230689_k_ + 1, border);
        AbstractGui.func_238467_a_(poseStack, field_230690_l_, field_230691_m_,
                field_230690_l_ + field_230688_j_, field_230691_m_ + field_230689_k_, -16777216);
        // The hint is shown only when the box is empty and unfocused; returning here skips the
        // text, cursor and scrollbar.
        if (value.isEmpty() && !focusedBox) {
            font.func_238421_b_(poseStack, font.func_238412_a_(hint.getString(), innerWidth()),
                    field_230690_l_ + 5, field_230691_m_ + 4, -8355712);
            return;
        }
        int visible = visibleLines();
        int cursorLine = lineOf(cursor);
        for (int i = 0; i < visible && scrollLine + i < lines.size(); i++) {
            int[] line = lines.get(scrollLine + i);
            String text = value.substring(line[0], line[1]);
            int y = field_230691_m_ + 4 + i * 10;
            font.func_238405_a_(poseStack, text.replace(String.valueOf(NEWLINE), ""), field_230690_l_ + 5, y, -1);
            if (focusedBox && blink / 6 % 2 == 0 && scrollLine + i == cursorLine) {
                int[] cl = lines.get(cursorLine);
                // Clamping the cursor into the row keeps substring bounds valid; the cursor's x is
                // the width of the row text before it.
                int cx = field_230690_l_ + 5 + font.func_78256_a(value.substring(cl[0], Math.max(cl[0], Math.min(cursor, cl[1]))));
                AbstractGui.func_238467_a_(poseStack, cx, y - 1, cx + 1, y + 9, -1);
            }
        }
        if (lines.size() > visible) {
            int trackH = field_230689_k_ - 4;
            // The bar size is proportional, with a minimum of 6 px. For height 50, 10 rows, 4
            // visible and scrollLine 3: trackH is 46, barH is 18, and barY is top + 2 + 28 * 3 / 6
            // = top + 16.
            int barH = Math.max(6, trackH * visible / lines.size());
            int barY = field_230691_m_ + 2
                    + (trackH - barH) * scrollLine / Math.max(1, lines.size() - visible);
            AbstractGui.func_238467_a_(poseStack, field_230690_l_ + field_230688_j_ - 3, barY,
                    field_230690_l_ + field_230688_j_ - 1, barY + barH, -6250336);
        }
    }
}
