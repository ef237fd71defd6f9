// Stand-in for Brigadier's CommandDispatcher (not the real library): only the members lwwwwmod uses.
package com.mojang.brigadier;

public class CommandDispatcher<T> {
}
