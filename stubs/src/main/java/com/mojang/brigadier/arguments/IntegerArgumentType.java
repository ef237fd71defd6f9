// Stand-in for Brigadier's IntegerArgumentType (not the real library): only the members lwwwwmod uses.
package com.mojang.brigadier.arguments;

public class IntegerArgumentType {
}
