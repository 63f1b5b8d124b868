// Small working replacement for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException (host library,
// not in the mod jar).
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        // Takes a plain message, unlike Brigadier's exception type.
        super(message, null, false, false);
    }
}
