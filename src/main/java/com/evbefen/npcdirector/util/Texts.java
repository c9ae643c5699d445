/*
 * Static helpers that wrap a string in a literal or translatable component and send a component as
 * a message to an entity or a command source.
 */
package com.evbefen.npcdirector.util;

import net.minecraft.command.ICommandSource;
import net.minecraft.entity.Entity;
import net.minecraft.util.Util;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TranslationTextComponent;

public class Texts {

    public static IFormattableTextComponent literal(String text) {
        return new StringTextComponent(text);
    }

    public static IFormattableTextComponent translatable(String key, Object... args) {
        return new TranslationTextComponent(key, args);
    }

    public static void tell(Entity entity, ITextComponent message) {
        // The entity is passed its own func_110124_au() value as the second argument. The
        // ICommandSource overload passes Util.field_240973_b_ instead.
        entity.func_145747_a(message, entity.func_110124_au());
    }

    public static void tell(ICommandSource source, ITextComponent message) {
        source.func_145747_a(message, Util.field_240973_b_);
    }
}
