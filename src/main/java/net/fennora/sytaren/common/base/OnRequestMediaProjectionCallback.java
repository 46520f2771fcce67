/*
 * Receives the result of a media projection request with its code; the reset and permission
 * notifications default to doing nothing.
 */
package net.fennora.sytaren.common.base;

import android.media.projection.MediaProjection;

import androidx.annotation.Nullable;

public interface OnRequestMediaProjectionCallback {

    void onResult(@Nullable MediaProjection mediaProjection, int resultCode);

    default void onReset() {}

    default void onMediaProjectionPermission(boolean permission) {   }

}
