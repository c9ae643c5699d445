/*
 * Stand-in (a working replacement) for Mojang's brigadier, written from NPC Director's calls.
 * Not Mojang's code.
 */
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
