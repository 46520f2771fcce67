/*
 * Keeps one shared MediaProjection together with the VirtualDisplay it renders into, and passes
 * the projection's system callbacks on to registered listeners. setMediaProjection swaps in a
 * projection, hands it to two other holders, registers this keeper as its callback and starts the
 * mirror-data timeout in MirrorImageChecker; clearing it stops the old projection and display
 * instead. createVirtualDisplay then builds the display, or resizes the existing one onto a new
 * surface, and remembers size, density, surface and type so reCreate can repeat the call. When the
 * system stops the projection, onStop reports it outward, releases everything and clears the
 * projection.
 */
package net.fennora.sytaren.common.base;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.hardware.display.VirtualDisplayConfig;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Surface;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.L;

public class MediaProjectionKeeper extends MediaProjection.Callback {

    private static final String TAG = "MediaProjectionKeeper";

    public static final int MEDIA_PROJECTION_TYPE_DEFAULT = 0;
    public static final int MEDIA_PROJECTION_TYPE_SPLIT_MIRROR = 1;
    public static final int MEDIA_PROJECTION_TYPE_TRUE_MIRROR = 2;

    /**
     * Checked by lint only; SOURCE retention leaves nothing at runtime, and the code compares
     * types with == rather than as bit flags.
     */
    @IntDef(value = {
            MEDIA_PROJECTION_TYPE_DEFAULT,
            MEDIA_PROJECTION_TYPE_SPLIT_MIRROR,
            MEDIA_PROJECTION_TYPE_TRUE_MIRROR
    }, flag = true)
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProjectionType {
    }


    /**
     * Last arguments stored by createVirtualDisplay; reCreate reuses them and skips while any of
     * them is zero.
     */
    public int width;
    public int height;
    public int densityDpi;
    public Surface surface;

    /**
     * Because reCreate needs a type above zero, a display created with the default type 0 is never
     * recreated.
     */
    public int projectionType = MEDIA_PROJECTION_TYPE_DEFAULT;

    /**
     * Reported by getPermission only while no projection is held; set to WAITING when the
     * projection is cleared, and from CANCEL to null when the display is released.
     */
    public IImageAvailableListener.PermissionStatus mPermissionStatus;

    @Nullable
    public MediaProjection sMediaProjection;
    public VirtualDisplay virtualDisplay;

    /**
     * Created lazily by get and reset to null by destroy, so the next get builds a new keeper with
     * a new thread.
     */
    public static MediaProjectionKeeper instance;
    public final EasyVirtualDisplayCallback callback = new EasyVirtualDisplayCallback();
    /**
     * Guarded by the string literal "visible_lock"; Java interns literals, so every block here
     * locks the same object.
     */
    public final List<OnCaptureChangedListener> mediaProjections = new ArrayList<>();

    /**
     * Started in the constructor and quit by destroy; its looper delivers the virtual display
     * callbacks.
     */
    @NonNull
    public final HandlerThread handlerThread = new HandlerThread("SplitMirror");
    @NonNull
    public final Handler mMirrorHandler;

    public MediaProjectionKeeper() {
        // 创建一个处理镜像视频像流回调的线程（系统回调）
        handlerThread.start();
        // getLooper is called only after start, because a HandlerThread that has not started gives
        // no looper to build the handler on.
        mMirrorHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                L.d(TAG, "what = " + msg.what + ",obj = " + msg.obj);
            }
        };
    }

    public void addMediaProjectionListener(OnCaptureChangedListener captureChanged) {
        synchronized ("visible_lock") {
            if (!mediaProjections.contains(captureChanged)) {
                mediaProjections.add(captureChanged);
            }
        }
    }

    public void removeMediaProjectionListener(OnCaptureChangedListener captureChanged) {
        synchronized ("visible_lock") {
            mediaProjections.remove(captureChanged);
        }
    }

    /**
     * Only logs display state; its one instance is the callback field, since the constructor is
     * private.
     */
    @SuppressWarnings("FieldCanBeLocal")
    public static class EasyVirtualDisplayCallback extends VirtualDisplay.Callback {

        private EasyVirtualDisplayCallback() {
        }

        @Override
        public void onPaused() {
            super.onPaused();
            L.d(TAG, "VirtualDisplay onPaused");
        }

        @Override
        public void onResumed() {
            super.onResumed();
            L.d(TAG, "VirtualDisplay onResumed");
        }

        @Override
        public void onStopped() {
            super.onStopped();
            L.d(TAG, "VirtualDisplay onStopped");
        }
    }


    /**
     * Runs on the image-reader thread, whose looper setMediaProjection passes when it registers
     * this callback.
     */
    @Override
    public void onCapturedContentVisibilityChanged(boolean isVisible) {
        L.d(TAG, "onCapturedContentVisibilityChanged isVisible:" + isVisible + "mediaProjections.size() = " + mediaProjections.size());
        notifyCapabilityChanged(isVisible);
    }

    @Override
    public void onStop() {
        super.onStop();
        final boolean pxcConnected = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().isConnecting();
        final boolean isDataReceiving = MediaProjectService.isDataReceiving();
        L.d(TAG, "setMediaProjection() fromStop pxcConnected:" + pxcConnected + ", isDataReceiving:" + isDataReceiving);
        // The outward stop notice is sent only when getPXCForCar reports connecting, data is
        // arriving and the type is true mirror; the listener notice and cleanup below run in every
        // case.
        if (pxcConnected && isDataReceiving) {
            if (projectionType == MEDIA_PROJECTION_TYPE_TRUE_MIRROR) {
                MediaProjectService service = MediaProjectService.getInstance();
                if (service.mOutListener != null) {
                    service.mOutListener.onSystemProjectionStop();
                }
            }
        }
        notifyCapabilityStop();
        // release already nulls sMediaProjection, so setMediaProjection(null) finds no old
        // projection to stop and mainly releases the display, cancels the data timeout, sets
        // WAITING and clears the other holders.
        release();
        setMediaProjection(null);
        L.d(TAG, "onStop mediaProjections.size() = " + mediaProjections.size());
    }


    /**
     * Listeners must not add or remove listeners inside the callback: the lock is reentrant, so
     * the change would hit the running iterator and throw ConcurrentModificationException.
     */
    public final void notifyCapabilityChanged(boolean isVisible) {
        synchronized ("visible_lock") {
            for (OnCaptureChangedListener ic : mediaProjections) {
                if (null != ic) {
                    ic.onCapturedContentVisibilityChanged(isVisible);
                }
            }
        }
    }

    public final void notifyCapabilityStop() {
        synchronized ("visible_lock") {
            for (OnCaptureChangedListener ic : mediaProjections) {
                if (null != ic) {
                    ic.onCapturedStop();
                }
            }
        }
    }

    /**
     * The inner check under the class lock keeps two racing first calls from both constructing a
     * keeper.
     */
    public static MediaProjectionKeeper get() {
        if (instance == null) {
            synchronized (MediaProjectionKeeper.class) {
                if (null == instance) {
                    instance = new MediaProjectionKeeper();
                }
            }
        }
        return instance;
    }

    /**
     * Stops before unregistering and logs any unregister failure. Width, height, density and type
     * are kept but surface is cleared, so reCreate skips until createVirtualDisplay runs again;
     * the virtual display itself is left alone.
     */
    public void release() {
        L.d(TAG, "release sMediaProjection = " + sMediaProjection);
        if (null != sMediaProjection) {
            sMediaProjection.stop();
        }
        try {
            if (null != sMediaProjection) {
                sMediaProjection.unregisterCallback(this);
            }
        } catch (Exception e) {
            L.d(TAG, "release " + e);
        }
        this.sMediaProjection = null;
        this.surface       = null;
    }

    /**
     * quitSafely lets already-due messages run before the thread ends; the release goes through
     * the current singleton, which may be a different keeper from this one.
     */
    public void destroy() {
        try {
            handlerThread.quitSafely();
        } catch (Exception e) {
            L.e(TAG, "destroy " + e);
        }
        if (null != instance) {
            instance.release();
            instance = null;
        }
    }

    public IImageAvailableListener.PermissionStatus getPermission() {
        L.ps(TAG, "getPermission() sMediaProjection: " + sMediaProjection + ", mPermissionStatus:" + mPermissionStatus);
        // Any held projection counts as GRANT, whatever mPermissionStatus holds.
        return null == sMediaProjection ? mPermissionStatus : IImageAvailableListener.PermissionStatus.GRANT;
    }

    @Nullable
    public MediaProjection getMediaProjection() {
        return sMediaProjection;
    }

    public void setMediaProjection(@Nullable MediaProjection mediaProjection) {
        // The two other holders are updated before the local swap, null included, so all three
        // point at the same projection.
        MediaProjectImageAvailableListener.setMediaProjection(mediaProjection);
        SplitMirrorManager.getInstance().setMediaProjection(mediaProjection);
        final MediaProjection old = this.sMediaProjection;
        this.sMediaProjection = mediaProjection;
        if (mediaProjection == null) {
            stopMediaProjection(old);
            MirrorImageChecker.getChecker().removeCheckState();
            setPermissionStatus(IImageAvailableListener.PermissionStatus.WAITING);
        } else {
            // Replacing with a different projection unregisters and stops the old one; passing the
            // same one again skips this but still re-registers the callback and restarts the data
            // timeout.
            if (null != old && old != mediaProjection) {
                try {
                    old.unregisterCallback(this);
                } catch (Exception e) {
                    L.e(TAG, e);
                }
                stopMediaProjection(old);
            }
            mediaProjection.registerCallback(this, new Handler(MediaProjectService.getInstance().getImageReaderThread().getLooper()));
            MirrorImageChecker.getChecker().checkMirrorImage();
        }
    }

    /**
     * Releases the virtual display even when old is null; a non-null old is stopped first, then
     * unregistered, with a failure logged instead of thrown.
     */
    public final void stopMediaProjection(MediaProjection old) {
        releaseVirtualDisplay();
        if (null != old) {
            old.stop();
            try {
                old.unregisterCallback(this);
            } catch (Exception e) {
                L.e(TAG, e);
            }
            L.d(TAG, "setMediaProjection = null unregisterCallback");
        }
    }


    public void setPermissionStatus(IImageAvailableListener.PermissionStatus permissionStatus) {
        this.mPermissionStatus = permissionStatus;
    }

    public IImageAvailableListener.PermissionStatus getPermissionStatus() {
        return this.mPermissionStatus;
    }


    public void releaseVirtualDisplay() {
        if (null != virtualDisplay) {
            // releaseVirtualDisplay
            virtualDisplay.release();
            virtualDisplay = null;
        }
        // A CANCEL status does not survive the display's release: it becomes null, which
        // getPermission then returns while no projection is held.
        if (mPermissionStatus == IImageAvailableListener.PermissionStatus.CANCEL) {
            mPermissionStatus = null;
        }
    }


    public static boolean isBelowAndroid14() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }

    /**
     * Detaches the surface but keeps the display for a later resize or setSurface.
     */
    public void resetVirtualDisplay() {
        if (null != virtualDisplay) {
            virtualDisplay.setSurface(null);
        }
    }

    public int getProjectionType() {
        return this.projectionType;
    }

    //如果sMediaProjection未被释放
    public void reCreate() {
        // Rebuilds only from complete stored state and a live projection, passing false so an
        // existing display is resized instead of released first.
        if (surface != null && width > 0 && height > 0 && densityDpi > 0 && projectionType > 0 && sMediaProjection != null) {
            createVirtualDisplay(width, height, densityDpi, surface, projectionType, false);
        } else {
            L.d(TAG, "skip reCreate() sMediaProjection: " + sMediaProjection);
        }
    }


    @Nullable
    public VirtualDisplay createVirtualDisplay(int width, int height, int densityDpi, Surface surface, int projectionType) {
        return createVirtualDisplay(width, height, densityDpi, surface, projectionType, true);
    }


    /**
     * Returns null when no projection is held or creation throws, otherwise the new or resized
     * display. Stored fields are updated before creation, so they hold the new values even when
     * creation fails.
     */
    @Nullable
    public final VirtualDisplay createVirtualDisplay(int width, int height, int densityDpi, Surface surface, int projectionType, boolean releaseVirtualDisplay) {
        final MediaProjection mediaProjection = sMediaProjection;
        VirtualDisplay virtualDisplay = null;
        if (null != mediaProjection) {
            if (isBelowAndroid14() && releaseVirtualDisplay) {
                releaseVirtualDisplay();
            }
            this.width = width;
            this.height = height;
            this.densityDpi = densityDpi;
            this.surface = surface;
            if (null == this.virtualDisplay) {
                L.d(TAG, "startMirror() createVirtualDisplay width:" + width + ", height:" + height + ", densityDpi:" + densityDpi + ", surface:" + surface + "virtualDisplay" + this.virtualDisplay);
                try {
                    this.virtualDisplay = _createVirtualDisplay(mediaProjection, width, height, densityDpi, surface, callback, mMirrorHandler);
                    virtualDisplay = this.virtualDisplay;
                } catch (Exception e) {
                    L.e(TAG, "e = " + e);
                }
            } else {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                this.virtualDisplay.getDisplay().getMetrics(displayMetrics);
                // 密度未变化时改用不同的密度进行resize
                int resizeDensityDpi = displayMetrics.densityDpi == densityDpi ? densityDpi + 4 : densityDpi;
                // The current surface is detached before the resize and the new one attached after
                // it.
                resetVirtualDisplay();
                this.virtualDisplay.resize(width, height, resizeDensityDpi);
                this.virtualDisplay.setSurface(surface);
                virtualDisplay = this.virtualDisplay;
                L.d(TAG, "startMirror() resize width:" + width + ", height:" + height + ", densityDpi:" + densityDpi + ", surface:" + surface + "virtualDisplay" + this.virtualDisplay);
            }
            // Type changes only when a projection is held; a call without one leaves it as before.
            setProjectionType(projectionType);
        }
        return virtualDisplay;
    }

    public void setProjectionType(int projectionType) {
        L.d(TAG, "setProjectionType projectionType:" + projectionType);
        this.projectionType = projectionType;
    }


    /**
     * On API 34 and up for one device brand, looks up MediaProjection's declared
     * createVirtualDisplay(VirtualDisplayConfig.Builder, Callback, Handler) by reflection and
     * calls it with an auto-mirror config; any failure or null result falls back to the public
     * createVirtualDisplay with the same name, size, density, flag, surface, callback and handler.
     */
    public static VirtualDisplay _createVirtualDisplay(MediaProjection sMediaProjection, int width, int height, int densityDpi, Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        VirtualDisplay virtualDisplay = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && Build.BRAND.equals("TECNO")) {
            try {
                Class[] parameterTypes = {VirtualDisplayConfig.Builder.class, VirtualDisplay.Callback.class, Handler.class};
                Method createVirtualDisplay = MediaProjection.class.getDeclaredMethod("createVirtualDisplay", parameterTypes);
                createVirtualDisplay.setAccessible(true);
                VirtualDisplayConfig.Builder builder = new VirtualDisplayConfig.Builder("Split-Mirror", width, height, densityDpi);
                builder.setFlags(DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR);
                builder.setSurface(surface);
                virtualDisplay = (VirtualDisplay) createVirtualDisplay.invoke(sMediaProjection, builder, callback, handler);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return virtualDisplay == null ? sMediaProjection.createVirtualDisplay("Split-Mirror", width, height, densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, callback, handler) : virtualDisplay;
    }


    public interface OnCaptureChangedListener {
        void onCapturedContentVisibilityChanged(boolean isVisible);

        void onCapturedStop();
    }

    /**
     * Returns a bare builder with only name, size and density set; flags and surface are left to
     * the caller.
     */
    public static VirtualDisplayConfig.Builder newVirtualDisplayConfigBuilder(String name, int width, int height, int densityDpi) {
        return new VirtualDisplayConfig.Builder(name, width, height, densityDpi);
    }
}
