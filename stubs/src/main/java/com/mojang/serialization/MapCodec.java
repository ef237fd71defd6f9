// Stand-in for Mojang's MapCodec (not the real library): encodes a value as entries of a map.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public abstract class MapCodec<A> {
    public abstract A decode(Map<String, Object> map);

    public abstract void encode(A value, Map<String, Object> map);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(getter, this);
    }

    public <B> MapCodec<B> xmap(Function<A, B> to, Function<B, A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public B decode(Map<String, Object> map) {
                return to.apply(self.decode(map));
            }

            @Override
            public void encode(B value, Map<String, Object> map) {
                self.encode(from.apply(value), map);
            }
        };
    }

    @SuppressWarnings("unchecked")
    public Codec<A> codec() {
        return Codec.of(v -> {
            Map<String, Object> map = new LinkedHashMap<>();
            encode(v, map);
            return map;
        }, o -> {
            if (o instanceof Map<?, ?> m) {
                return decode((Map<String, Object>) m);
            }
            // Input that is not a map throws here, where the real codec returns an error result
            // instead.
            throw new IllegalArgumentException("Not a map: " + o);
        });
    }
}
