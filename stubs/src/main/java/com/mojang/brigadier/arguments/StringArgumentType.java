// Stand-in for Brigadier's StringArgumentType (not the real library): only the members lwwwwmod uses.
package com.mojang.brigadier.arguments;

public class StringArgumentType {
}
