/*
 * Tracks whether mirrored image data arrives and whether the captured content stays visible, using
 * delayed messages on a main-looper handler. checkMirrorImage arms two 5-second messages: FAILED,
 * unless removeCheckState cancels it first, turns off true mirror and drops the projection when
 * content is visible, then reports no data; FIRST turns on image-loss checks. From then on
 * checkImageLoss arms a 5-second image timer that flags loss and notifies loss listeners if it
 * fires while content is visible and the screen is on. setCapturedContentVisible records
 * visibility, manages that timer and notifies visibility listeners on the thread pool.
 */
package net.fennora.sytaren.common.base;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.ScreenBrightnessUtils;

/**
 * 镜像图像检测工具
 * <p>
 * 1. 镜像权限检测
 * 2. 屏幕图像检测
 *
 */
public class MirrorImageChecker {

    private static final String TAG = "MirrorImageChecker";

    // 检测状态
    public final static AtomicBoolean mCheckState = new AtomicBoolean(false);
    // 可见性状态监听
    public final static List<MirrorImageListener> mListeners = new ArrayList<>();
    //图像丢失监听
    public final static List<MirrorImageLossListener> mImageLossListeners = new ArrayList<>();

    // 镜像数据超时
    private final static int MSG_TIMEOUT_PROJECT_FAILED = 10301;
    // 开始检测图像丢失
    private final static int MSG_TIMEOUT_PROJECT_FIRST = 10302;
    // 图像丢失检测
    private final static int MSG_TIMEOUT_PROJECT_IMAGE = 10303;

    /**
     * Lazily created shared checker; volatile so the double-checked creation in getChecker
     * publishes a fully built object.
     */
    public volatile static MirrorImageChecker checker = null;
    // 镜像图像是否可见
    public boolean isCapturedContentVisible = true;
    //开始检测图像丢失
    public boolean startCheckImageLoss = false;
    //图像丢失
    public boolean imageLoss = false;
    //截屏可见恢复次数
    public int recoverVisibleCaptureCount = 0;

    public static MirrorImageChecker getChecker() {
        if (checker == null) {
            synchronized (MirrorImageChecker.class) {
                if (checker == null) {
                    checker = new MirrorImageChecker();
                }
            }
        }
        return checker;
    }


    public void registerMirrorLossListener(MirrorImageLossListener listener) {
        if (listener != null) {
            synchronized (mImageLossListeners) {
                if (!mImageLossListeners.contains(listener)) {
                    mImageLossListeners.add(listener);
                }
            }
        }
    }


    /**
     * Static and bound to the main looper, so every timeout runs on the main thread and is shared
     * by all callers.
     */
    public static final Handler mCheckHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            L.d(TAG, "mCheckHandler handleMessage: " + msg.what);
            final MirrorImageChecker checker = MirrorImageChecker.getChecker();
            if (MSG_TIMEOUT_PROJECT_FAILED == msg.what) {
                mCheckState.set(false);
                // Drops any further queued FAILED message so one timeout reports only once.
                if (hasMessages(MSG_TIMEOUT_PROJECT_FAILED)) {
                    removeMessages(MSG_TIMEOUT_PROJECT_FAILED);
                }
                // Reads the field directly, while the image branch below uses the getter, which
                // reports true below Android 15.
                if (MirrorImageChecker.getChecker().isCapturedContentVisible) {
                    MediaProjectService.getInstance().setTrueMirror(false);
                    MediaProjectionKeeper.get().setMediaProjection(null);
                }
                if (MediaProjectService.getInstance().mOutListener != null) {
                    MediaProjectService.getInstance().mOutListener.onSystemProjectionNoData();
                }
            } else if (MSG_TIMEOUT_PROJECT_FIRST == msg.what) {
                checker.startCheckImageLoss = true;
            } else if (MSG_TIMEOUT_PROJECT_IMAGE == msg.what) {
                final boolean isScreenOffOrLocked = ScreenBrightnessUtils.isScreenOffOrLocked();
                final boolean isCapturedContentVisible = checker.isCapturedContentVisible();
                L.d(TAG, "onImageLoss isScreenOffOrLocked = " + isScreenOffOrLocked + ", isCapturedContentVisible = " + isCapturedContentVisible);
                // If content is hidden or the screen off or locked, the check repeats every 5 s:
                // with a lock from 5 s to 12 s it re-arms at 5 and 10 and reports at 15 if content
                // is visible.
                if (isCapturedContentVisible && !isScreenOffOrLocked) {
                    MirrorImageChecker.getChecker().imageLoss = true;
                    MirrorImageChecker.getChecker().notifyLImageLoss();
                }else {
                    removeMessages(MSG_TIMEOUT_PROJECT_IMAGE);
                    sendEmptyMessageDelayed(MSG_TIMEOUT_PROJECT_IMAGE, 5000);
                }
            }
        }
    };


    /**
     * Unlike registerMirrorLossListener there is no duplicate check, so a listener added twice is
     * notified twice.
     */
    public void registerListener(MirrorImageListener listener) {
        if (listener != null) {
            synchronized (mListeners) {
                mListeners.add(listener);
            }
        }
    }

    public void unregisterImageLossListener(MirrorImageLossListener listener) {
        if (listener != null) {
            synchronized (mImageLossListeners) {
                mImageLossListeners.remove(listener);
            }
        }
    }


    public void unregisterListener(MirrorImageListener listener) {
        if (listener != null) {
            synchronized (mListeners) {
                mListeners.remove(listener);
            }
        }
    }

    public final void notifyListeners(boolean visible) {
        synchronized (mListeners) {
            for (MirrorImageListener listener : mListeners) {
                if (listener != null) {
                    listener.onImageVisibleStateChanged(visible);
                }
            }
        }
    }

    public final void notifyLImageLoss() {
        synchronized (mImageLossListeners) {
            for (MirrorImageLossListener listener : mImageLossListeners) {
                if (listener != null) {
                    listener.onImageLoss();
                }
            }
        }
    }

    /**
     * 设置截屏可见性
     *
     * @param visible 可见
     * @param from    调用
     */
    public void setCapturedContentVisible(boolean visible, String from) {
        L.d(TAG, "setCapturedContentVisible: " + visible + " from: " + from + ", startCheckImageLoss = " + startCheckImageLoss);
        if (isCapturedContentVisible != visible) {
            this.isCapturedContentVisible = visible;
        }
        final int what = 10303;
        // Any pending image timer is cancelled; while hidden it stays off, and on becoming visible
        // checkImageLoss restarts it if loss checks are enabled.
        mCheckHandler.removeMessages(what);
        if (!visible) {
            // Hiding resets the recovery count, so tryRecoverVisibleCapture starts counting
            // afresh.
            recoverVisibleCaptureCount = 0;
        } else {
            checkImageLoss();
        }
        // The pool task reads the field when it runs, so after a quick second change listeners may
        // see the later value twice.
        CBThreadPoolExecutor.getThreadPoolExecutor().execute(() -> {
            notifyListeners(isCapturedContentVisible);
        });
    }

    /**
     * Counts calls made while hidden with the screen on; the sixth such call, count 6 > 5, resets
     * the count and forces visible.
     */
    public void tryRecoverVisibleCapture() {
        if (!isCapturedContentVisible && !ScreenBrightnessUtils.isScreenOffOrLocked()) {
            recoverVisibleCaptureCount++;
            if (recoverVisibleCaptureCount > 5) {
                recoverVisibleCaptureCount = 0;
                setCapturedContentVisible(true, "tryRecoverVisibleCapture");
            }
            L.d(TAG, "tryRecoverVisibleCapture recoverVisibleCaptureCount: " + recoverVisibleCaptureCount);
        }
    }

    public void checkImageLoss() {
        // Does nothing until FIRST has fired; each later call clears the flag and pushes the
        // deadline 5 s past now.
        if (!startCheckImageLoss) {
            return;
        }
        imageLoss = false;
        final int what = 10303;
        mCheckHandler.removeMessages(what);
        mCheckHandler.sendEmptyMessageDelayed(what, 5000);
    }


    /**
     * VANILLA_ICE_CREAM is API 35; below it content is always reported visible.
     */
    public boolean isCapturedContentVisible() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return isCapturedContentVisible;
        } else {
            return true;
        }
    }

    /**
     * 系统未占用图像
     *
     * @return true 图像丢失
     */
    public boolean isImageLoss() {
        return imageLoss;
    }


    /**
     * 移除镜像数据检测
     */
    public void removeCheckState() {

        // Cancels only FAILED, and only while armed; FIRST stays queued and still enables loss
        // checks.
        if (mCheckState.get()) {
            L.d(TAG, "remove MSG_TIMEOUT_PROJECT_FAILED");
            mCheckHandler.removeMessages(MSG_TIMEOUT_PROJECT_FAILED);
            mCheckState.set(false);
        }
    }

    /**
     * 镜像数据检测
     */
    public void checkMirrorImage() {
        // Both messages share one deadline; FAILED is queued first, so it is handled before FIRST.
        // Loss checks stay off and the loss flag clear until FIRST fires.
        L.d(TAG, "send MSG_TIMEOUT_PROJECT_FAILED");
        final Handler handler = mCheckHandler;
        handler.removeMessages(MSG_TIMEOUT_PROJECT_FAILED);
        handler.removeMessages(MSG_TIMEOUT_PROJECT_FIRST);
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT_PROJECT_FAILED, 5000);
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT_PROJECT_FIRST, 5000);
        startCheckImageLoss = false;
        imageLoss = false;
        mCheckState.set(true);
    }

    public interface MirrorImageListener {
        /**
         * 可见性改变
         *
         * @param visible 是否可见
         */
        void onImageVisibleStateChanged(boolean visible);
    }

    public interface MirrorImageLossListener {
        /**
         * 镜像图像丢失
         */
        void onImageLoss();
    }
}
