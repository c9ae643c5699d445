/*
 * Stand-in (a working replacement) for Mojang's brigadier, written from NPC Director's calls.
 * Not Mojang's code.
 */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;

import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        // Unlike Brigadier, no space or end of input is required after the literal.
        if (!reader.getRemaining().startsWith(literal)) {
            return false;
        }
        reader.setCursor(reader.getCursor() + literal.length());
        return true;
    }
}
