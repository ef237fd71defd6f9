// Stand-in for Brigadier's CommandSyntaxException (not the real library): only the members lwwwwmod uses.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message, null, false, false);
    }
}
