/*
 * Keeps one shared instance that decides whether split-screen mirroring is available, creates the
 * SplitMirrorImageManager that does the mirroring, and passes control calls and events between
 * that manager and an outside listener. supportSplitMirror reads the flags stored by
 * setClientSupportOverlay and setRVSize. initSplitDisplay must run before the control methods do
 * anything, because each of them skips its work while mManager is null. release clears mManager
 * and unregisters the rotation and screen watchers, which lets initSplitDisplay run again.
 * Restart, stop and orientation calls, and every callback to mListener, are posted to the main
 * thread.
 */
package net.fennora.sytaren.common.base;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.projection.MediaProjection;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.bridge.RotationBridge;
import net.fennora.sytaren.bridge.RotationBridgeInterface;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.ScreenBrightnessUtils;

/**
 * 分屏镜像管理者
 */
public class SplitMirrorManager implements SplitMirrorManagerInterface, OnSplitMirrorListener {

    private static final String TAG = "SplitMirrorManager";
    public boolean clientSupportMirrorOverlay = false;
    public int productType;
    public boolean isLand;
    public int displayOrientation = Surface.ROTATION_0;
    public boolean screenSizeSupportSplitMirror = false;

    public static volatile SplitMirrorManager sInstance;
    public @Nullable
    SplitMirrorImageManager mManager;
    public @Nullable
    OnSplitMirrorListener mListener;

    @Override
    public boolean supportSplitMirror() {
        // When the car connection reports isEcTrueMirror, split mirroring is refused whatever the
        // other flags say.
        if (PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().isEcTrueMirror()) {
            return false;
        }
        // 调试界面是否开启分屏
        if (DebugManager.get().isSplitMirrorEnabled() && productType == 0
                && isLand) {
            return true;
        } else if (clientSupportMirrorOverlay) {
            // 根据协议和屏幕尺寸决定
            return screenSizeSupportSplitMirror;
        }
        return false;
    }


    /**
     * Only stores the flags that supportSplitMirror reads. The manager is not touched and nothing
     * is recomputed.
     */
    public void setClientSupportOverlay(boolean supportOverlay, int productType, boolean isLand) {
        L.d(TAG, "setClientSupportOverlay() supportOverlay:" + supportOverlay + ", productType:" + productType + ", isLand:" + isLand);
        clientSupportMirrorOverlay = supportOverlay;
        this.productType = productType;
        this.isLand = isLand;
    }

    public void setRVSize(int width, int height) {
        // For example, 1920x1080 gives about 1.78 and is supported, while 1280x800 gives 1.6 and
        // is not. A 5:3 screen such as 800x480 rounds to the same float as the threshold, so it
        // passes.
        float aspectRatio = ((float) width) / ((float) height);
        // 屏幕宽高比至少为 1.67 时才支持分屏
        screenSizeSupportSplitMirror = aspectRatio >= 1.6666666F;
        L.d(TAG, "setRVSize() width:" + width + ", height:" + height+", screenSizeSupportSplitMirror:"+screenSizeSupportSplitMirror);
    }

    /**
     * Double-checked locking on the volatile field creates the instance once, even when the first
     * calls come from several threads.
     */
    public static SplitMirrorManagerInterface getInstance() {
        if (sInstance == null) {
            synchronized (SplitMirrorManager.class) {
                if (sInstance == null) {
                    sInstance = new SplitMirrorManager();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void initSplitDisplay(@NonNull SplitMirrorConfig config) {
        // A second init call is ignored while a manager exists, so the watchers are never
        // registered twice. To apply a new config, call reInitSplitDisplayConfig or release first.
        if (mManager != null) {
            L.e(TAG, "initSplitDisplay() return because mManager:" + mManager);
            return;
        }

        L.d(TAG, "initSplitDisplay() " + config);
        mManager = new SplitMirrorImageManager(config, this);
        // These registrations last for one manager's lifetime and are undone in release.
        RotationBridge.getImpl().addPhoneRotationChangedCallback(MainApplication.getInstance(), mRotationWatcher);
        ScreenBrightnessUtils.addScreenListener(mScreenStateUpdateListener);
    }

    /**
     * Pushes a new config into the existing manager and leaves the listener registrations as they
     * are. Before init it does nothing.
     */
    public void reInitSplitDisplayConfig(@NonNull SplitMirrorConfig config) {
        L.d(TAG, "reInitSplitDisplay() " + config+"mManager = " +mManager);
        if (null != mManager) {
            mManager.reInitConfig(config);
        }
    }

    @Override
    public void setOnSplitMirrorListener(@Nullable OnSplitMirrorListener listener) {
        this.mListener = listener;
    }

    @Override
    public void setMediaProjection(@Nullable MediaProjection mediaProjection) {
        L.d(TAG, "setMediaProjection() mediaProjection:" + mediaProjection);
        if (mManager != null) {
            mManager.setMediaProjection(mediaProjection);
        }
    }

    @Override
    public MediaProjection getMediaProjection() {
        return mManager != null ? mManager.getMediaProjection() : null;
    }

    @Override
    public boolean canTrueMirror() {
        return mManager != null && mManager.canTrueMirror();
    }

    @Override
    public boolean onMirroring() {
        boolean onMirroring = mManager != null && mManager.onMirroring();
        L.d(TAG, "onMirroring: " + onMirroring);
        return onMirroring;
    }

    @Override
    public void restartMirror() {
        restartMirror(true);
    }

    @Override
    public void restartMirror(boolean useAnim) {
        L.d(TAG, "restartMirror() useAnim:" + useAnim);
        // mManager is checked when the posted task runs, not when it is posted, so a release in
        // between turns the call into a no-op.
        CBThreadPoolExecutor.runOnMainThread(() -> {
            if (mManager != null) {
                mManager.restartMirror(useAnim);
            }
        });
    }

    @Override
    public void stopMirror() {
        stopMirror(true);
    }


    @Override
    public void stopMirror(boolean useAnim) {
        L.d(TAG, "stopMirror() useAnim:" + useAnim);
        CBThreadPoolExecutor.runOnMainThread(() -> {
            if (mManager != null) {
                mManager.stopMirror(useAnim, false);
            }
        });

    }

    @Override
    public void setSplitMirrorPosition(@NonNull SplitMirrorPosition position) {
        L.d(TAG, "setSplitMirrorPosition() position:" + position);
        if (mManager != null) {
            mManager.setSplitMirrorPosition(position);
        }
    }

    @Override
    public SplitMirrorPosition getSplitMirrorPosition() {
        return mManager != null ? mManager.getSplitMirrorPosition() : null;
    }

    @Override
    public int getOrientation() {
        // With no manager this returns 1, which equals Configuration.ORIENTATION_PORTRAIT.
        return mManager != null ? mManager.getOrientation():1 ;
    }

    @Override
    public int getDisplayOrientation() {
        // This holds the raw Surface rotation last seen by mRotationWatcher and keeps its value
        // after release. getOrientation, by contrast, returns a Configuration orientation.
        return displayOrientation;
    }

    /**
     * Unlike release, the manager and the listeners stay in place.
     */
    public void releaseMemory() {
        if (mManager != null) {
            mManager.releaseMemory();
        }
    }

    @Override
    public void release() {
        L.d(TAG, "release() mManager:" + mManager);
        if (mManager != null) {
            // Clearing the field is what allows a later initSplitDisplay to build a new manager.
            // The watchers below are removed even when no manager existed.
            mManager.release();
            mManager = null;
        }
        RotationBridge.getImpl().removePhoneRotationChangedCallback(mRotationWatcher);
        ScreenBrightnessUtils.removeScreenListener(mScreenStateUpdateListener);
    }

    /**
     * Only the rotation watcher calls this, so orientation changes reach the manager on the main
     * thread.
     */
    private void setOrientation(int orientation) {
        L.d(TAG, "setOrientation() orientation:" + orientation);
        CBThreadPoolExecutor.runOnMainThread(() -> {
            if (mManager != null) {
                mManager.setOrientation(orientation);
            }
        });
    }

    @Override
    public void onStartMirror(@NonNull Rect startRect, @NonNull boolean currentPortrait, @NonNull SplitMirrorPosition position, boolean useAnim) {
        // The image manager gets this object as its listener, so its events pass through here and
        // are re-posted to the main thread. mListener is read when the task runs, so a listener
        // cleared meanwhile receives nothing.
        CBThreadPoolExecutor.runOnMainThread(() -> {
            if (mListener != null) {
                mListener.onStartMirror(startRect, currentPortrait, position, useAnim);
            }
        });

    }

    @Override
    public void onMirror(@NonNull Bitmap bitmap) {

        CBThreadPoolExecutor.runOnMainThread(() -> {
            if (mListener != null) {
                mListener.onMirror(bitmap);
            }
        });

    }

    @Override
    public void onSplitMirrorPositionChanged(@NonNull SplitMirrorPosition position) {
        CBThreadPoolExecutor.runOnMainThread(() -> {
            if (mListener != null) {
                mListener.onSplitMirrorPositionChanged(position);
            }
        });
    }

    @Override
    public void onStopMirror(boolean currentPortrait, @NonNull SplitMirrorPosition position, boolean useAnim) {
        CBThreadPoolExecutor.runOnMainThread(() -> {
            if (mListener != null) {
                mListener.onStopMirror(currentPortrait, position, useAnim);
            }
        });

    }

    /**
     * Any value other than 90, 180 or 270 is named ROTATION_0.
     */
    public static String formatRotation(int displayOrientation) {

        String orientationName = "ROTATION_0";
        if (displayOrientation == Surface.ROTATION_90) {
            orientationName = "ROTATION_90";
        } else if (displayOrientation == Surface.ROTATION_180) {
            orientationName = "ROTATION_180";
        } else if (displayOrientation == Surface.ROTATION_270) {
            orientationName = "ROTATION_270";
        }
        return orientationName;
    }

    public final ScreenBrightnessUtils.OnScreenStateUpdateListener mScreenStateUpdateListener = new ScreenBrightnessUtils.OnScreenStateUpdateListener() {
        @Override
        public void whenScreenOff() {
            // Screen events are forwarded on the caller's thread and are not posted to the main
            // thread.
            if (mManager != null) {
                mManager.whenScreenOff();
            }
        }

        @Override
        public void whenScreenUserPresent() {
            if (mManager != null) {
                mManager.whenScreenUserPresent();
            }
        }
    };

    public final RotationBridgeInterface.OnPhoneRotationChangedCallback mRotationWatcher = new RotationBridgeInterface.OnPhoneRotationChangedCallback() {
        @Override
        public void onRotationChanged(int rotation) {
            L.d(TAG, "onRotationChanged() rotation:" + formatRotation(rotation) + " displayOrientation:"
                    + rotation);
            // The raw rotation is stored before it is mapped: 0 and 180 become portrait, 90 and
            // 270 become landscape. Any other value only updates displayOrientation.
            displayOrientation = rotation;
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                setOrientation(Configuration.ORIENTATION_PORTRAIT);
            } else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                setOrientation(Configuration.ORIENTATION_LANDSCAPE);
            }
        }
    };

}
