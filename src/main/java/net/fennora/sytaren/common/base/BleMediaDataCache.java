/*
 * Process-wide holder of the BLE display config and of the image listener that draws from it.
 * setDataConfig stores the config that BleImageAvailableListener reads when it builds its display,
 * and initImageReader and releaseImageReader start and stop that listener.
 */
package net.fennora.sytaren.common.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import androidx.annotation.Nullable;

import net.fennora.sytaren.utils.L;

public class BleMediaDataCache {
    public static BleMediaDataCache mInstance;

    public static synchronized BleMediaDataCache getInstance() {
        if (mInstance == null) {
            mInstance = new BleMediaDataCache();
        }
        return mInstance;
    }

    @Nullable
    public BleDataConfig mDataConfig;
    @Nullable
    public IImageAvailableListener mImageListener;

    @Nullable
    public Handler mBackgroundHandler;
    @Nullable
    public HandlerThread mHandlerThread;

    public void setDataConfig(BleDataConfig dataConfig) {
        // A null config is stored as given; the listener then logs an error and builds nothing.
        mDataConfig = dataConfig;
        // 释放旧的资源
        releaseHandlerResources();
        // 创建新的 HandlerThread 和 Handler
        mHandlerThread = new HandlerThread("BleMediaDataCacheHandler", Process.THREAD_PRIORITY_BACKGROUND);
        // Each call replaces the worker thread, so the previous looper and its queued messages are
        // gone.
        mHandlerThread.start();
        mBackgroundHandler = new Handler(mHandlerThread.getLooper());
    }

    @Nullable
    public BleDataConfig getDataConfig() {
        return mDataConfig;
    }

    public final void releaseHandlerResources() {
        if (mBackgroundHandler != null) {
            mBackgroundHandler.removeCallbacksAndMessages(null);
            mBackgroundHandler = null;
        }
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
    }

    public synchronized void initImageReader() {
        // Release comes first, then requestPermission on the same singleton: release bumps its
        // counter, requestPermission reads the new value, so the queued build still runs.
        releaseImageReader();
        mImageListener = BleImageAvailableListener.getInstance();
        mImageListener.requestPermission();
        // The result is only logged; the BLE listener returns 0.
        L.e("BleMediaDataCache", "initVirtualDisplay " + mImageListener.initVirtualDisplay());
    }

    public synchronized void releaseImageReader() {
        try {
            if (mImageListener != null) {
                // If release throws, the error is logged and the field keeps the old listener.
                mImageListener.release();
                mImageListener = null;
            }
        } catch (Throwable e) {
            L.e("BleMediaDataCache", e);
        }
    }
}
