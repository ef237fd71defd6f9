// Stand-in for Brigadier's LiteralArgumentBuilder (not the real library): only the members lwwwwmod uses.
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
}
