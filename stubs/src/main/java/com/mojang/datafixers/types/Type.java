// Stand-in for Mojang's DataFixerUpper Type (not the real library): only what lwwwwmod passes (always null).
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
