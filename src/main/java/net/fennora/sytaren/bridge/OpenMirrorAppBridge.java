package net.fennora.sytaren.bridge;

import android.content.Context;

import androidx.annotation.Nullable;

import net.fennora.sytaren.utils.L;

/**
 * Forwards to the build's OpenMirrorAppBridgeImpl, loaded by name. Without one, nothing opens and
 * the mirror is never floating.
 */
public class OpenMirrorAppBridge implements OpenMirrorAppBridgeInterface {

    private static volatile OpenMirrorAppBridgeInterface sInstance;
    private OpenMirrorAppBridgeInterface mImpl;

    public static OpenMirrorAppBridgeInterface getImpl() {
        if (sInstance == null) {
            synchronized (OpenMirrorAppBridge.class) {
                if (sInstance == null) {
                    sInstance = new OpenMirrorAppBridge();
                }
            }
        }
        return sInstance;
    }

    private OpenMirrorAppBridge() {
        String implName = getClass().getName() + "Impl";
        try {
            mImpl = (OpenMirrorAppBridgeInterface) Class.forName(implName).newInstance();
        } catch (Exception e) {
            L.e("OpenMirrorAppBridge", "not support " + implName);
        }
    }

    @Override
    public boolean isFloatMirror() {
        return mImpl != null && mImpl.isFloatMirror();
    }

    @Override
    public void openMirror(Context context) {
        if (mImpl != null) {
            mImpl.openMirror(context);
        }
    }

    @Override
    public void openMirror(Context context, boolean showToast) {
        if (mImpl != null) {
            mImpl.openMirror(context, showToast);
        }
    }

    @Override
    public void openFloatMirror(Context context) {
        if (mImpl != null) {
            mImpl.openFloatMirror(context);
        }
    }

    @Override
    public void openSplitMirror(Context context) {
        if (mImpl != null) {
            mImpl.openSplitMirror(context);
        }
    }

    @Override
    public void openMirrorApp(Context context, String appName) {
        if (mImpl != null) {
            mImpl.openMirrorApp(context, appName);
        }
    }

    @Override
    public boolean supportUseChoiceForMirroring() {
        return mImpl != null && mImpl.supportUseChoiceForMirroring();
    }

    @Override
    public void setShowMirrorControlToast(boolean show) {
        if (mImpl != null) {
            mImpl.setShowMirrorControlToast(show);
        }
    }

    @Override
    public void setAppStatusCallback(@Nullable OnAppStatusCallback callback) {
        if (mImpl != null) {
            mImpl.setAppStatusCallback(callback);
        }
    }
}
