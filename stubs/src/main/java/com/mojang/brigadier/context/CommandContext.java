// Stand-in for Brigadier's CommandContext (not the real library): only the members lwwwwmod uses.
package com.mojang.brigadier.context;

public class CommandContext<T> {
}
