// Stand-in for Mojang's DataResult (not the real library): only the members lwwwwmod uses.
package com.mojang.serialization;

import java.util.Optional;

public class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message);
    }

    public Optional<R> result() {
        return error == null ? Optional.ofNullable(value) : Optional.empty();
    }

    /**
     * Gives the bare message here; DataFixerUpper's error() gives an object whose message() holds
     * it.
     */
    public Optional<String> error() {
        return Optional.ofNullable(error);
    }
}
