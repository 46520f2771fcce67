/*
 * Runs the home screen's main-thread work through one Handler: a DIALOG_UPDATE message that may
 * start an update check, and a one-second loop that keeps the launcher's orientation in line. The
 * activity is held only through a WeakReference, and the Handler subclass holds this object weakly
 * too. Once the activity is gone or release() has cleared the reference, messages are dropped and
 * the loop stops rescheduling itself. postPackageThread() starts or restarts the loop, and
 * removePackageThreadCallbacks() stops it.
 */
package net.fennora.sytaren;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import net.fennora.sytaren.common.SendService;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.orientation.ChangeOrientationHandle;
import net.fennora.sytaren.common.utils.CheckFrontAppUtils;
import net.fennora.sytaren.ec.ReflectUtil;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.thirdapp.util.AppCommonUtils;
import net.fennora.sytaren.utils.CheckUpdateAndRequest;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.ScreenBrightnessUtils;
import net.fennora.sytaren.utils.WeakReferenceHandler;

/**
 * Home界面专用Handler消息内容.
 * 需要在主线程中执行且较为固定的任务.
 *
 */
public class HomeActivityHandler {
    public static final String TAG = "HomeActivityHandler";
    public static final int DIALOG_UPDATE = 2002;
    public Handler homeHandler;
    /**
     * Looked up once when the object is built, then reused by every orientation check.
     */
    public PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
    public WeakReference<HomeBaseActivity> activityRef;

    public HomeActivityHandler(HomeBaseActivity activity) {
        activityRef = new WeakReference<>(activity);
        // The Handler keeps only a weak link back to this object, so a queued message does not
        // keep it alive.
        homeHandler = new HomeActivityHandlerCallback(this);
    }

    public Handler getHomeHandler() {
        return homeHandler;
    }

    public void post(Runnable r) {
        homeHandler.post(r);
    }

    public void postDelayed(Runnable r, int delayMilliseconds) {
        homeHandler.postDelayed(r, delayMilliseconds);
    }

    public void postPackageThread() {
        // Pending copies are cleared first so that repeated calls never leave two loops running at
        // once.
        removePackageThreadCallbacks();
        if (null != periodicTask) {
            homeHandler.post(periodicTask);
        }
    }

    public void release() {
        // After clearing, periodicTask returns before it reschedules itself, so the loop ends on
        // its next run.
        if (activityRef != null) {
            activityRef.clear();
        }
    }

    public void removeCallBack(Runnable r) {
        homeHandler.removeCallbacks(r);
    }

    public void removeCallbacksAndMessages(Object token) {
        homeHandler.removeCallbacksAndMessages(token);
    }

    public void removePackageThreadCallbacks() {
        if (null != periodicTask) {
            homeHandler.removeCallbacks(periodicTask);
        }
    }

    public void sendEmptyMessageDelayed(int msgEmptyTake, int delayMillis) {
        homeHandler.sendEmptyMessageDelayed(msgEmptyTake, delayMillis);
    }

    public static class HomeActivityHandlerCallback extends WeakReferenceHandler<HomeActivityHandler> {

        public HomeActivityHandlerCallback(HomeActivityHandler homeActivityHandlerCallback) {
            super(homeActivityHandlerCallback);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Both weak links are checked; a message that arrives after either is cleared is
            // ignored.
            HomeActivityHandler homeActivityHandler = mWeakReferenceInstance.get();
            if (null == homeActivityHandler) {
                return;
            }
            final HomeBaseActivity activity = homeActivityHandler.activityRef.get();
            if (null == activity) {
                return;
            }
            switch (msg.what) {
                case DIALOG_UPDATE:
                    // No update check runs in SDK mode, in motor-tool mode, or while the car link
                    // is connecting; otherwise the check runs on a pool thread instead of the main
                    // thread.
                    if (Config.isSdk()) {
                        return;
                    }
                    if (Config.isMotorTool()) {
                        return;
                    }
                    if (PXCService.getInstance(activity).getPXCForCar().isConnecting()) {
                        return;
                    }
                    CBThreadPoolExecutor.getThreadPoolExecutor().execute(new RunnableWithName("REQUEST_UPDATE") {
                        @Override
                        public void run() {
                            CheckUpdateAndRequest checkUpdateAndRequest = new CheckUpdateAndRequest(activity);
                            checkUpdateAndRequest.checkupdate();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each run checks orientation, records screen-off state when the screen is off or locked, and
     * then posts itself again 1000 ms later.
     */
    @Nullable
    public final Runnable periodicTask = new Runnable() {
        @Override
        @SuppressLint("NewApi")
        public void run() {
            HomeBaseActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            runOrientationCheck(activity);

            // 黑屏情况高频低耗处理
            if (ScreenBrightnessUtils.isScreenOffOrLocked()) {
                ReflectUtil.onUpdateLockTimerWhenScreenOff();
            }

            // Removing first keeps exactly one pending copy even if postPackageThread ran in
            // between.
            removePackageThreadCallbacks();
            postDelayed(periodicTask, 1000);
        }
    };

    public final void setOrientationIfLauncherOnTop(HomeBaseActivity activity) {
        // The SendService-aware check is used when that service exists.
        boolean flag = SendService.getInstance() != null
                ? CheckFrontAppUtils.isLauncherOnTop(activity, SendService.getInstance())
                : CheckFrontAppUtils.isLauncherOnTop(activity);
        // The launcher is checked again after the delay, and orientation 200 is applied only while
        // SendService still exists.
        if (flag && SendService.getInstance() != null) {
            ChangeOrientationHandle.setOrientation(200, activity);
        }
    }

    public final void runOrientationCheck(HomeBaseActivity activity) {
        MediaProjectService mediaProjectService = MediaProjectService.getInstance();
        // Nothing needs adjusting when a system virtual display is available.
        if (mediaProjectService.canUseSystemVirtualDisplay()) {
            return;
        }

        boolean isLauncherOnTopOfScreen0 = SendService.getInstance() != null
                ? CheckFrontAppUtils.isLauncherOnTop(activity, SendService.getInstance())
                : CheckFrontAppUtils.isLauncherOnTop(activity);

        if (pxcForCar.isDAProduct() || pxcForCar.isFixTrueMirror() || !isLauncherOnTopOfScreen0
                || !ChangeOrientationHandle.isOrientationFocused()) {
            return;
        }

        // The delay is longer right after a background app launch: opened 800 ms ago gives 2000
        // ms, while 3000 ms ago gives 500 ms.
        postDelayed(() -> setOrientationIfLauncherOnTop(activity),
                System.currentTimeMillis() - AppCommonUtils.lastOpenPackageTimeInBackGround < 2000 ? 2000 : 500);
    }
}
