/*
 * Creates a presentation virtual display sized from MCUMediaDataCache's data config and feeds each
 * of its frames back into that cache. requestPermission schedules creation on a worker thread. An
 * ImageReader backs the display, and its callbacks run on a dedicated background HandlerThread.
 * Once set up, the registered listener gets the Display on the main thread, and the outer listener
 * is told the projection type is VIRTUAL_MAP. release tears down the display, reader and thread,
 * reports STANDARD, and bumps a counter so that queued creations are skipped.
 */
package net.fennora.sytaren.common.base;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.view.Display;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.utils.L;

public class MCUImageAvailableListener implements IImageAvailableListener {

    @Nullable
    public ImageReader mPresentationImageReader;
    @Nullable
    public VirtualDisplay mPresentationVirtualDisplay;
    @Nullable
    public Handler mBackgroundHandler;
    @Nullable
    public HandlerThread mHandlerThread;
    @NonNull
    public final AtomicBoolean mRunningState = new AtomicBoolean(false);
    @NonNull
    private final AtomicInteger mReleaseCount = new AtomicInteger(0);

    @Nullable
    public IMCUMediaProjectionListener iMediaProjectionListener;

    /**
     * Synchronized lazy creation; the constructor is public, so other instances can still exist.
     */
    public static synchronized MCUImageAvailableListener getInstance() {
        if (mInstance == null) {
            mInstance = new MCUImageAvailableListener();
        }
        return mInstance;
    }

    public MCUImageAvailableListener() {
        L.d(TAG, "new instance: " + hashCode());
    }

    /**
     * Runs under this object's lock, from requestPermission's worker task. A reader whose size
     * differs from the config is closed and its display released, so both are rebuilt; a reader of
     * matching size and an existing display are reused. Example: a 800x480 reader with config
     * 1280x720 is replaced, while a 1280x720 reader is kept.
     */
    private synchronized void createVirtualDisplayReal() {
        MCUDataConfig config = MCUMediaDataCache.getInstance().getDataConfig();
        // Without a config nothing is created, nobody is notified, and mRunningState is left as it
        // was.
        if (config == null) {
            L.e(TAG, "createVirtualDisplayReal: config is null");
            return;
        }
        final int width = config.width;
        final int height = config.height;
        final int dpi = config.dpi;
        if (mPresentationImageReader != null) {
            int imageWidth = mPresentationImageReader.getWidth();
            int imageHeight = mPresentationImageReader.getHeight();
            if (imageWidth != width || imageHeight != height) {
                L.d(TAG, "createVirtualDisplayReal: release old " + mPresentationImageReader);
                mPresentationImageReader.close();
                mPresentationImageReader = null;
                if (mPresentationVirtualDisplay != null) {
                    L.d(TAG, "createVirtualDisplayReal: release old " + mPresentationVirtualDisplay);
                    mPresentationVirtualDisplay.release();
                    mPresentationVirtualDisplay = null;
                }
            }
        }
        if (mPresentationImageReader == null) {
            L.d(TAG, String.format("createVirtualDisplayReal: createVirtualDisplay width:%s height:%s", width, height));
            mPresentationImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
            mPresentationImageReader.setOnImageAvailableListener(this, getBackgroundHandler());
        }
        if (mPresentationVirtualDisplay == null) {
            Surface surface = mPresentationImageReader.getSurface();
            DisplayManager displayManager = (DisplayManager) MainApplication.getInstance().getSystemService(Context.DISPLAY_SERVICE);
            // Returning here leaves a new reader without a display, and mRunningState unchanged.
            if (displayManager == null) {
                L.e(TAG, "displayManager is null");
                return;
            }
            // Created through DisplayManager with the presentation flag and the config's dpi, not
            // through a MediaProjection.
            mPresentationVirtualDisplay = displayManager.createVirtualDisplay("ext-display-mcu",
                    width, height, dpi,
                    surface, DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION);
        }
        // The lambda reads mPresentationVirtualDisplay when it runs on the main thread, so a
        // release in between makes it skip the attach call.
        CBThreadPoolExecutor.runOnMainThread(() -> {
            try {
                if (iMediaProjectionListener != null && mPresentationVirtualDisplay != null) {
                    iMediaProjectionListener.onAttachedDisplayToWindow(mPresentationVirtualDisplay.getDisplay());
                }
                IMediaProjectionListener mediaProjectionListener = MediaProjectService.getInstance().mOutListener;
                if (mediaProjectionListener != null) {
                    mediaProjectionListener.onProjectionTypeChanged(ProjectionType.VIRTUAL_MAP, 0);
                }
            } catch (Exception e) {
                L.e(TAG, e);
            }
        });
        mRunningState.set(true);
    }

    /**
     * Starts the HandlerThread on first use; release quits and clears it, so the next creation
     * starts a fresh one.
     */
    private Handler getBackgroundHandler() {
        if (mBackgroundHandler == null) {
            mHandlerThread = new HandlerThread("MCUImageReaderHandler", Process.THREAD_PRIORITY_BACKGROUND);
            mHandlerThread.start();
            mBackgroundHandler = new Handler(mHandlerThread.getLooper());
        }
        return mBackgroundHandler;
    }

    // 处理逻辑
    @Override
    public void onImageAvailable(ImageReader reader) {
        if (reader != mPresentationImageReader) {
            L.i(TAG, "ImageListener::onImageAvailable reader != mPresentationImageReader");
            return;
        }
        if (reader == null) {
            L.e(TAG, "image reader is null!");
            return;
        }
        // 必须使用 image.close, 否则内存在一段时间后一直被占用, 直到最终崩溃
        Image image = null;
        try {
            image = reader.acquireLatestImage();
            // Checked after acquiring, so a stopped state still drains the queue; the finally
            // block closes the image either way.
            if (!mRunningState.get()) return;
            if (image == null) {
                L.i(TAG, "image == null!");
                return;
            }
            // The image is closed in finally right after this call, so setImageData must take
            // whatever it needs from the image before it returns.
            MCUMediaDataCache.getInstance().setImageData(image);
        } catch (Throwable e) {
            L.e(TAG, e);
        } finally {
            try {
                if (image != null) image.close();
            } catch (Throwable e) {
                L.e(TAG, e);
            }
        }
    }


    @Override
    public synchronized void release() {
        L.d(TAG, "release: " + hashCode());
        mReleaseCount.incrementAndGet();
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
                if (iMediaProjectionListener != null) {
                    iMediaProjectionListener.onDetachedDisplayFromWindow();
                }
                IMediaProjectionListener mediaProjectionListener = MediaProjectService.getInstance().mOutListener;
                if (mediaProjectionListener != null) {
                    mediaProjectionListener.onProjectionTypeChanged(ProjectionType.STANDARD, 0);
                }
            } catch (Exception e) {
                L.e(TAG, e);
            }
        });
    }

    /**
     * Stub: orientation is not tracked, and setOrientation ignores its argument.
     */
    @Nullable
    @Override
    public Integer getOrientation() {
        return null;
    }

    @Override
    public void setOrientation(@Nullable Integer vOrientation) {

    }

    /**
     * Returns a new zero-sized point on each call; setSize ignores its input.
     */
    @NonNull
    @Override
    public Point getSize() {
        return new Point();
    }

    @Override
    public void setSize(@NonNull Point size) {
    }

    /**
     * Always returns 0; the display is created only through requestPermission.
     */
    @Override
    public int initVirtualDisplay() {
        return 0;
    }

    @Override
    public void requestPermission() {
        // Takes a snapshot of the release count before posting. If 0 is captured and a release
        // raises the count to 1 before the task runs, the task skips creation. Locking on this
        // shares one monitor with release and createVirtualDisplayReal.
        final int releaseCount = mReleaseCount.get();
        CBThreadPoolExecutor.runOnSubThread(() -> {
            synchronized (this) {
                if (releaseCount == mReleaseCount.get()) createVirtualDisplayReal();
            }
        });
    }

    /**
     * Returns null, so callers must handle a missing status.
     */
    @Override
    public PermissionStatus getPermission() {
        return null;
    }

    private static final String TAG = "MCUImageAvailableListener";
    public static MCUImageAvailableListener mInstance = null;

    /**
     * Gets the new Display on the main thread after creation, and a detach call after release.
     */
    public interface IMCUMediaProjectionListener {
        void onAttachedDisplayToWindow(@NonNull Display display);
        void onDetachedDisplayFromWindow();
    }

    public void setMediaProjectionListener(IMCUMediaProjectionListener iMediaProjectionListener) {
        this.iMediaProjectionListener = iMediaProjectionListener;
    }

    public boolean isRunning() {
        return mRunningState.get();
    }
}
