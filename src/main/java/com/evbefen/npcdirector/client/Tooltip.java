/*
 * Immutable holder of one text component, built only through create(); both edit widgets copy its
 * text in setTooltip.
 */
package com.evbefen.npcdirector.client;

import net.minecraft.util.text.ITextComponent;

public final class Tooltip {

    private final ITextComponent text;

    private Tooltip(ITextComponent text) {
        this.text = text;
    }

    public static Tooltip create(ITextComponent text) {
        return new Tooltip(text);
    }

    public ITextComponent text() {
        return text;
    }
}
