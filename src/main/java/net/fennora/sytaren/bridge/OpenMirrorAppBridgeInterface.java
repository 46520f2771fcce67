package net.fennora.sytaren.bridge;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * What the common code asks of the mirror module: opening the phone's mirror on the car screen,
 * whole or for one app.
 */
public interface OpenMirrorAppBridgeInterface {

    /** The mirror is shown as a floating window over the car screen. */
    boolean isFloatMirror();

    void openMirror(Context context);

    void openMirror(Context context, boolean showToast);

    void openFloatMirror(Context context);

    void openSplitMirror(Context context);

    void openMirrorApp(Context context, String appName);

    /** The user may choose how to mirror (Android 15 screen-share choice). */
    boolean supportUseChoiceForMirroring();

    void setShowMirrorControlToast(boolean show);

    void setAppStatusCallback(@Nullable OnAppStatusCallback callback);

    interface OnAppStatusCallback {
        void onMirrorAppLaunch(@NonNull String packageName);

        void onTwinSpaceAppLaunch(@NonNull String packageName);

        void onMirrorStatusChange(int type);
    }
}
