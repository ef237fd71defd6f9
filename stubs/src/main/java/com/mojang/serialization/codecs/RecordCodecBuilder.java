// Stand-in for Mojang's serialization library's RecordCodecBuilder (not the real library): only the members lwwwwmod uses.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder {
}
