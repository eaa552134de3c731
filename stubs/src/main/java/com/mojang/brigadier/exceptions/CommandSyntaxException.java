// Stand-in for Brigadier's CommandSyntaxException: an unknown command or a bad argument.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
