/*
 * Lets callers read a widget's tooltip text through one method, tip().
 */
package com.evbefen.npcdirector.client;

import net.minecraft.util.text.ITextComponent;

public interface Tipped {
    ITextComponent tip();
}
