// Stand-in for Brigadier's StringReader (not the real library): only the members lwwwwmod uses.
package com.mojang.brigadier;

public class StringReader {
}
