/*
 * Extends the text field so that, after its normal drawing, it also draws a hint string inside the
 * box when a hint is set, the field's text is empty, func_230999_j_() is false and field_230694_p_
 * is true. It also keeps the text of a Tooltip so that callers can read it back through Tipped.
 */
package com.evbefen.npcdirector.client;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.widget.TextFieldWidget;
import net.minecraft.util.text.ITextComponent;

public class HintBox extends TextFieldWidget implements Tipped {
    private final FontRenderer fontRef;
    private ITextComponent hint;
    private ITextComponent tip;

    public HintBox(FontRenderer font, int x, int y, int width, int height, ITextComponent message) {
        super(font, x, y, width, height, message);
        this.fontRef = font;
    }

    public void setHint(ITextComponent hint) {
        this.hint = hint;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tip = tooltip.text();
    }

    @Override
    public ITextComponent tip() {
        return tip;
    }

    @Override
    public void func_230431_b_(MatrixStack poseStack, int mouseX, int mouseY, float partialTick) {
        super.func_230431_b_(poseStack, mouseX, mouseY, partialTick);
        if (hint != null && func_146179_b().isEmpty() && !func_230999_j_() && field_230694_p_) {
            // The hint is cut to fit the width from func_230998_h_() less 10. It is then drawn 4
            // px right of the left edge and centred vertically: for a height of 20, it sits at top
            // + 6.
            String shown = fontRef.func_238412_a_(hint.getString(), func_230998_h_() - 10);
            fontRef.func_238421_b_(poseStack, shown, field_230690_l_ + 4,
                    field_230691_m_ + (field_230689_k_ - 8) / 2, -8355712);
        }
    }
}
