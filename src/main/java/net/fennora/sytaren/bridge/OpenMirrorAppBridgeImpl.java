package net.fennora.sytaren.bridge;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

import androidx.annotation.Nullable;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.TrueMirrorService;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.SplitMirrorManager;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.L;

/**
 * The mirror module of this build, loaded by name by OpenMirrorAppBridge. Each mirror asks for the
 * screen capture first (TrueMirrorService), then shows the phone on the car: whole (true mirror),
 * as the car's floating window, or beside the car home (split mirror, SplitMirrorManager). The car
 * screen hears which mirror type runs (0 whole, 1 floating, 2 split: the values the dock's mirror
 * card reads back) and which app was opened for it.
 */
public class OpenMirrorAppBridgeImpl implements OpenMirrorAppBridgeInterface {

    private static final String TAG = "OpenMirrorAppBridgeImpl";

    @Nullable
    private OnAppStatusCallback mCallback;
    private boolean mFloatMirror;
    private boolean mShowMirrorControlToast;

    @Override
    public boolean isFloatMirror() {
        return mFloatMirror;
    }

    @Override
    public void openMirror(Context context) {
        openMirror(context, mShowMirrorControlToast);
    }

    @Override
    public void openMirror(Context context, boolean showToast) {
        withCapture(() -> openTrueMirror(0, showToast));
    }

    @Override
    public void openFloatMirror(Context context) {
        if (!PXCService.getInstance(context).getPXCForCar().supportFloatingMirror()) {
            openMirror(context);
            return;
        }
        withCapture(() -> openTrueMirror(1, mShowMirrorControlToast));
    }

    @Override
    public void openSplitMirror(Context context) {
        withCapture(() -> {
            mFloatMirror = false;
            SplitMirrorManager.getInstance().restartMirror();
            statusChanged(2);
        });
    }

    /** The app starts on the phone, and the mirror the car screen offers shows it there. */
    @Override
    public void openMirrorApp(Context context, String appName) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(appName);
        if (launch == null) {
            MToast.show(context, R.string.open_app_failure_please_check);
            return;
        }
        context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (mCallback != null) {
            mCallback.onMirrorAppLaunch(appName);
        }
        if (SplitMirrorManager.getInstance().supportSplitMirror()) {
            openSplitMirror(context);
        } else {
            openMirror(context, false);
        }
    }

    /** The capture is asked for the whole screen (no Android 15 per-app choice is offered). */
    @Override
    public boolean supportUseChoiceForMirroring() {
        return false;
    }

    @Override
    public void setShowMirrorControlToast(boolean show) {
        mShowMirrorControlToast = show;
    }

    @Override
    public void setAppStatusCallback(@Nullable OnAppStatusCallback callback) {
        mCallback = callback;
    }

    /** Runs the mirror once the capture is granted (at once when it is held); a refusal opens nothing. */
    private void withCapture(Runnable open) {
        TrueMirrorService.requestMediaProjection((MediaProjection projection, int resultCode) -> {
            L.d(TAG, "capture: " + projection + ", resultCode:" + resultCode);
            if (projection != null || MediaProjectService.getInstance().canUseTrueMirror()) {
                CBThreadPoolExecutor.runOnMainThread(open);
            }
        });
    }

    private void openTrueMirror(int type, boolean showToast) {
        SplitMirrorManager.getInstance().stopMirror(false);
        mFloatMirror = type == 1;
        // the car is asked over the projection link: not on the main thread
        CBThreadPoolExecutor.runOnNewSubThread(() -> MediaProjectService.getInstance().setTrueMirror(true));
        statusChanged(type);
        if (showToast) {
            mShowMirrorControlToast = false;
            MToast.show(R.string.phone_mirror);
        }
    }

    private void statusChanged(int type) {
        if (mCallback != null) {
            mCallback.onMirrorStatusChange(type);
        }
    }
}
