/*
 * Contract for a source that owns an ImageReader and a virtual display: it receives frame
 * callbacks, is started through requestPermission and is stopped through release.
 */
package net.fennora.sytaren.common.base;

import android.graphics.Point;
import android.media.ImageReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface IImageAvailableListener extends ImageReader.OnImageAvailableListener {
    void setOrientation(@Nullable Integer orientation);

    @Nullable
    Integer getOrientation();

    void setSize(@NonNull Point size);

    @NonNull
    Point getSize();

    void requestPermission();

    PermissionStatus getPermission();

    int initVirtualDisplay();

    void release();

    enum PermissionStatus {
        CANCEL, GRANT, WAITING//有待审批
    }
}
