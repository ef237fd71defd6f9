// Stand-in for Mojang's Codec (not the real library): only the members lwwwwmod uses. Values are encoded to a plain
// model (Map, List, String, Number, Boolean) that a DynamicOps turns into its own format.
package com.mojang.serialization;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    Object encodePlain(A value);

    A decodePlain(Object plain);

    static <A> Codec<A> of(Function<A, Object> encoder, Function<Object, A> decoder) {
        return new Codec<>() {
            @Override
            public Object encodePlain(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decodePlain(Object plain) {
                return decoder.apply(plain);
            }
        };
    }

    private static Number number(Object o) {
        if (o instanceof Number n) {
            return n;
        }
        if (o instanceof Boolean b) {
            return b ? 1 : 0;
        }
        throw new IllegalArgumentException("Not a number: " + o);
    }

    Codec<String> STRING = of(s -> s, o -> {
        if (o instanceof String s) {
            return s;
        }
        throw new IllegalArgumentException("Not a string: " + o);
    });
    Codec<Integer> INT = of(i -> i, o -> number(o).intValue());
    Codec<Float> FLOAT = of(f -> f, o -> number(o).floatValue());
    Codec<Double> DOUBLE = of(d -> d, o -> number(o).doubleValue());
    Codec<Boolean> BOOL = of(b -> b, o -> o instanceof Boolean b ? b : number(o).intValue() != 0);

    static Codec<Integer> intRange(int min, int max) {
        return of(i -> i, o -> {
            int v = number(o).intValue();
            if (v < min || v > max) {
                throw new IllegalArgumentException("Value " + v + " outside of range [" + min + ":" + max + "]");
            }
            return v;
        });
    }

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return DataResult.success(ops.fromPlain(encodePlain(value)));
        } catch (RuntimeException e) {
            return DataResult.error(String.valueOf(e.getMessage()));
        }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return DataResult.success(decodePlain(ops.toPlain(input)));
        } catch (RuntimeException e) {
            return DataResult.error(String.valueOf(e.getMessage()));
        }
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public A decode(Map<String, Object> map) {
                if (!map.containsKey(name)) {
                    throw new IllegalArgumentException("No key " + name + " in " + map);
                }
                return self.decodePlain(map.get(name));
            }

            @Override
            public void encode(A value, Map<String, Object> map) {
                map.put(name, self.encodePlain(value));
            }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public Optional<A> decode(Map<String, Object> map) {
                return map.containsKey(name) ? Optional.of(self.decodePlain(map.get(name))) : Optional.empty();
            }

            @Override
            public void encode(Optional<A> value, Map<String, Object> map) {
                value.ifPresent(v -> map.put(name, self.encodePlain(v)));
            }
        };
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        // DataFixerUpper turns a value equal to the default into an absent field, so the field is
        // left out; here Optional::ofNullable keeps it, so the default is written out.
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue), Optional::ofNullable);
    }
}
