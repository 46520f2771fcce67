package net.fennora.sytaren.utils;

import androidx.annotation.Nullable;

/**
 * Carries a value that may be null through an Rx stream, which takes no null items.
 */
public class RxJavaNonNull<T> {

    @Nullable
    private final T value;

    public RxJavaNonNull() {
        this(null);
    }

    public RxJavaNonNull(@Nullable T value) {
        this.value = value;
    }

    @Nullable
    public T get() {
        return value;
    }
}
