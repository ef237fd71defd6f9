// Stand-in for Brigadier's ArgumentBuilder (not the real library): only the members lwwwwmod uses.
package com.mojang.brigadier.builder;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
}
