/*
 * Generic reply callback: onResponse takes a T, onFailure a non-null ErrorResponse.
 */
package com.mideto.group.core.socket;

import com.mideto.group.bean.ErrorResponse;

import org.jetbrains.annotations.NotNull;

public interface RespCallback<T> {
    void onResponse(T response);
    void onFailure(@NotNull ErrorResponse error);
}
