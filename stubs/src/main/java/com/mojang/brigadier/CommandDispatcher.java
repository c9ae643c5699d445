/*
 * Stand-in (a working replacement) for Mojang's brigadier, written from NPC Director's calls.
 * Not Mojang's code.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Parse parse = new Parse(new StringReader(input), source);
        if (!parse.walk(root, new HashMap<>())) {
            throw parse.error != null ? parse.error : new CommandSyntaxException("Unknown or incomplete command");
        }
        return parse.command.run(new CommandContext<>(source, parse.arguments));
    }

    /** One depth-first parse of the input; keeps the argument error that started furthest into the input. */
    private final class Parse {
        private final StringReader reader;
        private final S source;
        private CommandSyntaxException error;
        private int errorCursor = -1;
        private Command<S> command;
        private Map<String, Object> arguments;

        private Parse(StringReader reader, S source) {
            this.reader = reader;
            this.source = source;
        }

        /** Called with the reader just after {@code node}'s text; true once a command matched the whole input. */
        private boolean walk(CommandNode<S> node, Map<String, Object> parsed) {
            if (!reader.canRead()) {
                command = node.getCommand();
                arguments = parsed;
                return command != null;
            }
            if (node != root) {
                reader.skip();
                if (!reader.canRead()) {
                    return false;
                }
            }
            int start = reader.getCursor();
            // Literals are tried before arguments, and if a literal's branch fails, its argument
            // siblings are still tried. Brigadier instead tries only the literal when the next
            // word matches one exactly.
            for (boolean literals : new boolean[] {true, false}) {
                for (CommandNode<S> child : node.getChildren()) {
                    if (child instanceof LiteralCommandNode != literals || !child.canUse(source)) {
                        continue;
                    }
                    Map<String, Object> childParsed = new HashMap<>(parsed);
                    try {
                        if (child.parse(reader, childParsed) && (!reader.canRead() || reader.peek() == ' ')
                                && walk(child, childParsed)) {
                            return true;
                        }
                    } catch (CommandSyntaxException e) {
                        if (start > errorCursor) {
                            error = e;
                            errorCursor = start;
                        }
                    }
                    reader.setCursor(start);
                }
            }
            return false;
        }
    }
}
