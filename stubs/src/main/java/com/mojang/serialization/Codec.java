// Stand-in for Mojang's serialization library's Codec (not the real library): only the members lwwwwmod uses.
package com.mojang.serialization;

public interface Codec<A> {
}
