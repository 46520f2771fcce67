/*
 * Logging sink with two forms: a prioritized tagged message, or a message with a throwable.
 */
package com.mideto.group.callback;

import org.jetbrains.annotations.NotNull;

public interface LogCallback {
    void log(int priority, @NotNull String TAG, @NotNull String msg);

    void log(@NotNull String msg, @NotNull Throwable throwable);
}
