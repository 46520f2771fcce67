/*
 * Builds an off-screen virtual display for the BLE path. The screen size comes from the config in
 * BleMediaDataCache, frames are drawn into an ImageReader surface, and the display is announced to
 * MediaProjectService's outside listener as a VIRTUAL_MAP projection. requestPermission queues
 * creation on a worker thread, and createVirtualDisplayReal builds or reuses the reader and the
 * display. release tears both down and reports a switch back to STANDARD. A release counter lets a
 * creation queued before a release be dropped, and creation and release lock the same instance, so
 * they never interleave.
 */
package net.fennora.sytaren.common.base;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.utils.L;

public class BleImageAvailableListener implements IImageAvailableListener {

    private static final String TAG = "BleImageAvailableListener";

    /**
     * Shared instance handed out by getInstance; the constructor is public, so other instances can
     * still be made.
     */
    public static BleImageAvailableListener mInstance;

    @Nullable
    public ImageReader mPresentationImageReader;
    @Nullable
    public VirtualDisplay mPresentationVirtualDisplay;
    @Nullable
    public Handler mBackgroundHandler;
    @Nullable
    public HandlerThread mHandlerThread;
    public final MediaProjectService sInstance = MediaProjectService.getInstance();

    @NonNull
    public final AtomicBoolean mRunningState = new AtomicBoolean(false);
    @NonNull
    private final AtomicInteger mReleaseCount = new AtomicInteger(0);

    public BleImageAvailableListener() {
        L.d(TAG, "new instance: " + hashCode());
    }

    public static synchronized BleImageAvailableListener getInstance() {
        if (mInstance == null) {
            mInstance = new BleImageAvailableListener();
        }
        return mInstance;
    }

    @Override
    public void setOrientation(@Nullable Integer orientation) {
    }

    @Nullable
    @Override
    public Integer getOrientation() {
        return null;
    }

    @Override
    public void setSize(@NonNull Point size) {
    }

    @NonNull
    @Override
    public Point getSize() {
        return new Point();
    }

    @Override
    public void requestPermission() {
        // Read before posting, so the task can tell whether release ran in between.
        final int releaseCount = mReleaseCount.get();
        CBThreadPoolExecutor.runOnSubThread(() -> {
            // The instance lock keeps this check and the build from overlapping with release.
            synchronized (this) {
                if (releaseCount == mReleaseCount.get()) createVirtualDisplayReal();
            }
        });
    }

    /**
     * Returns early without setting the running flag when no config is stored or the display
     * service is missing.
     */
    public final synchronized void createVirtualDisplayReal() {
        BleDataConfig config = BleMediaDataCache.getInstance().getDataConfig();
        if (config == null) {
            L.e(TAG, "createVirtualDisplayReal: config is null");
            return;
        }

        int width = config.width;
        int height = config.height;
        boolean needReleaseReader = false;
        boolean needReleaseDisplay = false;
        if (mPresentationImageReader != null) {
            int readerWidth = mPresentationImageReader.getWidth();
            int readerHeight = mPresentationImageReader.getHeight();
            // A size change forces both the reader and the display to be rebuilt, because the
            // display draws into the reader's surface; with a matching size both are kept as they
            // are.
            if (readerWidth != width || readerHeight != height) {
                needReleaseReader = true;
                needReleaseDisplay = true;
            }
        }
        if (needReleaseReader) {
            L.d(TAG, "createVirtualDisplayReal: release old " + mPresentationImageReader);
            mPresentationImageReader.close();
            mPresentationImageReader = null;
        }
        if (needReleaseDisplay && mPresentationVirtualDisplay != null) {
            L.d(TAG, "createVirtualDisplayReal: release old " + mPresentationVirtualDisplay);
            mPresentationVirtualDisplay.release();
            mPresentationVirtualDisplay = null;
        }
        if (mPresentationImageReader == null) {
            L.d(TAG, String.format("createVirtualDisplayReal: createVirtualDisplay width:%s height:%s", width, height));
            // RGBA_8888 with at most two images held at once; frame callbacks arrive on the
            // background handler thread.
            mPresentationImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
            mPresentationImageReader.setOnImageAvailableListener(BleImageAvailableListener.this, getBackgroundHandler());
        }
        if (mPresentationVirtualDisplay == null) {
            Surface imageReaderSurface = mPresentationImageReader.getSurface();
            DisplayManager displayManager = (DisplayManager) MainApplication.getInstance().getSystemService(Context.DISPLAY_SERVICE);
            if (displayManager == null) {
                L.e(TAG, "displayManager is null");
                return;
            }
            Point realSize = new Point(width, height);
            int max = Math.max(realSize.x, realSize.y);
            // Passes the short side, the long side and a landscape flag; for example 1920x720
            // gives 720, 1920 and true.
            int dpi = PresentationImageAvailableListener.calculateDpi("", Math.min(realSize.x, realSize.y), max, width > height);
            // The presentation flag makes the new display usable as a target for Presentation
            // windows.
            mPresentationVirtualDisplay = displayManager.createVirtualDisplay("ext-display-ble", width, height, dpi, imageReaderSurface, DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION);
        }
        // Listeners are told on the main thread, and any exception there is logged so it does not
        // escape the posted task.
        CBThreadPoolExecutor.runOnMainThread(() -> {
            try {
                IMediaProjectionListener sInstance = BleImageAvailableListener.this.sInstance.mOutListener;
                if (sInstance != null && mPresentationVirtualDisplay != null) {
                    sInstance.onAttachedDisplayToWindow(this.mPresentationVirtualDisplay.getDisplay(),
                            mPresentationVirtualDisplay.getDisplay().getDisplayId(),
                            ProjectionType.VIRTUAL_MAP.value());

                }
                IMediaProjectionListener listener = MediaProjectService.getInstance().mOutListener;
                if (listener != null) {
                    listener.onProjectionTypeChanged(ProjectionType.VIRTUAL_MAP, 0);
                }
            } catch (Exception e) {
                L.e(TAG, e);
            }
        });
        // Set once the notice is posted, not once it has run.
        mRunningState.set(true);
    }

    @Override
    public PermissionStatus getPermission() {
        return null;
    }

    @NonNull
    public final Handler getBackgroundHandler() {
        // Lazily starts a background-priority looper thread; release quits it, and the next call
        // here makes a fresh one.
        if (mBackgroundHandler == null) {
            mHandlerThread = new HandlerThread("BleImageReaderHandler", Process.THREAD_PRIORITY_BACKGROUND);
            mHandlerThread.start();
            mBackgroundHandler = new Handler(mHandlerThread.getLooper());
        }
        return mBackgroundHandler;
    }

    @Override
    public int initVirtualDisplay() {
        return 0;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
    }

    @Override
    public synchronized void release() {
        L.d(TAG, "release: " + hashCode());
        // Bumped first, so a creation still queued by requestPermission is skipped.
        mReleaseCount.incrementAndGet();
        // Taken before the display is released, because the field is cleared below and the detach
        // notice still needs the id.
        final Integer displayId = mPresentationVirtualDisplay != null ? mPresentationVirtualDisplay.getDisplay().getDisplayId() : null;
        // Each resource is freed in its own try block, so a failure on one still lets the other be
        // freed.
        try {
            if (mPresentationVirtualDisplay != null) {
                L.d(TAG, String.format("mPresentationVirtualDisplay(%s) release()", mPresentationVirtualDisplay.getDisplay().getDisplayId()));
                mPresentationVirtualDisplay.release();
                mPresentationVirtualDisplay = null;
            }
        } catch (Throwable e) {
            L.e(TAG, e);
        }
        try {
            if (mPresentationImageReader != null) {
                L.d(TAG, mPresentationImageReader + " close()");
                mPresentationImageReader.close();
                mPresentationImageReader = null;
            }
        } catch (Throwable e) {
            L.e(TAG, e);
        }

        // Pending messages are dropped before the thread quits; getBackgroundHandler builds a new
        // handler and thread on the next creation.
        if (mBackgroundHandler != null) {
            mBackgroundHandler.removeCallbacksAndMessages(null);
            mBackgroundHandler = null;
        }
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
        mRunningState.set(false);
        CBThreadPoolExecutor.runOnMainThread(() -> {
            try {
                IMediaProjectionListener sInstance = BleImageAvailableListener.this.sInstance.mOutListener;
                // The detach notice is sent only if a display existed when release began.
                if (sInstance != null && displayId != null) {
                    sInstance.onDetachedDisplayFromWindow(displayId);
                }
                IMediaProjectionListener listener = MediaProjectService.getInstance().mOutListener;
                if (listener != null) {
                    listener.onProjectionTypeChanged(ProjectionType.STANDARD, 0);
                }
            } catch (Exception e) {
                L.e(TAG, e);
            }
        });
    }

    public boolean isRunning() {
        return mRunningState.get();
    }
}
