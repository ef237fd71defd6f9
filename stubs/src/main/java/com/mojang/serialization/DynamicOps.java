// Stand-in for Mojang's DynamicOps (not the real library): converts a format to and from the plain model of Codec.
package com.mojang.serialization;

public interface DynamicOps<T> {
    Object toPlain(T input);

    T fromPlain(Object plain);
}
