package net.fennora.sytaren.sdk;

import android.graphics.Point;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The car screen as third-party SDK apps see it: the virtual display they draw into, its size,
 * dpi and surface.
 */
public class CarInfo {
    @NonNull
    public Point mVirtualDisplaySize = new Point();
    public int mWidth;
    public int mHeight;
    public int mDpi;
    @Nullable
    public Surface mSurface;

    public void setVirtualDisplaySize(@NonNull Point size) {
        mVirtualDisplaySize = size;
    }

    public int getVirtualDisplayWidth() {
        return mVirtualDisplaySize.x;
    }

    public int getVirtualDisplayHeight() {
        return mVirtualDisplaySize.y;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setDpi(int dpi) {
        mDpi = dpi;
    }

    public void setSurface(@Nullable Surface surface) {
        mSurface = surface;
    }

    @NonNull
    @Override
    public String toString() {
        return "CarInfo{" + getVirtualDisplayWidth() + "x" + getVirtualDisplayHeight() + ", dpi=" + mDpi + "}";
    }
}
