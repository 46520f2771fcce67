/*
 * Decides what happens when the app is opened, or a mirror action is requested, while a
 * screen-projection or PXC link may be active. It chooses between four outcomes: show a
 * safe-driving notice, open the permission page, bring the app or EC to the front, or simply run
 * the caller's action. A DialogTips request is kept in dialogTips. openSafe sends it either
 * straight to openAppByCar or through checkSafeDriveAndShow and showDangerousPermission.
 * openAppByCar ends in showMirrorOperateOnPhoneWhenReady, whose doSafeDdriveRunnable runs the
 * request's sureRunnable or denyRunnable and then drops it. Actions that must wait for the
 * projection link to come up or go down sit in two lists, which are drained by onEasyConnect or by
 * delayed tasks that either run or discard them.
 */
package net.fennora.sytaren.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.PermissionRequestActivity;
import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.bridge.OpenMirrorAppBridge;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.SplitMirrorManager;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.MirrorBasePresentation;
import net.fennora.sytaren.common.bluetoothpair.AutoPairCover;
import net.fennora.sytaren.common.bluetoothpair.BluetoothAutoLinkHelper;
import net.fennora.sytaren.common.orientation.ChangeOrientationHandle;
import net.fennora.sytaren.common.utils.CheckFrontAppUtils;
import net.fennora.sytaren.common.view.SafeDriverDialogInterface;
import net.fennora.sytaren.permission.CheckingPermissionEntityUtils;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;

import org.jetbrains.annotations.NotNull;

/**
 * One shared instance, created on first use by getInstance. It acts as a Bluetooth auto-pair
 * listener only after checkSafeDriveAndShow registers it while an AutoPairCover is on top.
 */
public class OpenAndSafeDriveAppState implements BluetoothAutoLinkHelper.OnAutoPairConnectListener {
    private static final String TAG = "OpenAndSafeDriveAppState";

    /**
     * The pending request. openSafe, showDangerousPermission and checkSafeDriveAndShow store it
     * here. doSafeDdriveRunnable sets it back to null after every permission result, and
     * isAllPermissionsOK reports false while it is null.
     */
    private DialogTips dialogTips = new DialogTips();
    //安全提示已展示了
    public boolean safeDriveShowed = false;
    //正在等待蓝牙自动配对连接
    private boolean requestBlueTooth = false;
    /**
     * One-shot listener registered by openAppByCar when no BaseActivity is in front. When a
     * BaseActivity starts, it continues the flow with the open code it was built with.
     */
    public static class ActivityLifeImpl extends ActivityStackManager.OnActivityLifeListener {

        private final int openSource;

        public ActivityLifeImpl(int openSource) {
            this.openSource = openSource;
        }

        /**
         * Returning true for the "start" callback asks the stack manager to drop this listener at
         * that point; other callbacks follow the base rule.
         */
        @Override
        public boolean removeWhenCallback(String name) {
            if ("start".equals(name)) return true;
            return super.removeWhenCallback(name);
        }

        @Override
        public void onActivityStart(Activity activity) {
            if (activity instanceof BaseActivity) {
                // Runs 500 ms later on the main thread, using the activity that started, even if
                // another one is on top by then.
                CBThreadPoolExecutor.runOnMainThread(() -> {
                    OpenAndSafeDriveAppState.getInstance().showMirrorOperateOnPhoneWhenReady(activity, openSource);
                }, 500);
            }
        }
    }

    /**
     * Source-only annotation that limits int parameters to the codes below; it has no effect at
     * runtime.
     */
    @IntDef({OPEN_APP_FROM_HOME_CLICK, OPEN_APP_FROM_OPEN_VOICE, OPEN_APP_FROM_WRC_CLICK,
            OPEN_APP_FROM_MAP_NAVI_CLICK, OPEN_APP_FROM_NAVI_NAVI_VOCE, OPEN_APP_FROM_COVER_CLICK,
            OPEN_MIRROR_APP_MANAGER_CLICK, CHANGE_LANDSCAPE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface OpenAction {
    }

    /**
     * The codes 0 to 7 are all distinct. This class itself only passes OPEN_APP_FROM_COVER_CLICK
     * (6), and showDangerousPermission treats OPEN_MIRROR_APP_MANAGER_CLICK (7) specially by
     * running sureRunnable at once.
     */
    public static final int OPEN_MIRROR_APP_MANAGER_CLICK = 7;
    public static final int OPEN_APP_FROM_HOME_CLICK = 1;
    public static final int CHANGE_LANDSCAPE = 0;
    public static final int OPEN_APP_FROM_OPEN_VOICE = 2;
    public static final int OPEN_APP_FROM_MAP_NAVI_CLICK = 3;
    public static final int OPEN_APP_FROM_NAVI_NAVI_VOCE = 4;
    public static final int OPEN_APP_FROM_WRC_CLICK = 5;
    public static final int OPEN_APP_FROM_COVER_CLICK = 6;

    public static final int RUNNABLE_TIME_WHEN_SWITCH_EC = 2000; // 确保跳转EC后，最大时间为2秒，然后执行后续任务

    /**
     * Actions waiting for the projection link to come up. Every access in this class locks the
     * list itself, and equal runnables are queued only once.
     */
    private final List<Runnable> easyConnectRunnables = new ArrayList<>();
    /**
     * Actions waiting for the projection link to go down, under the same locking rule as the list
     * above.
     */
    private final List<Runnable> projectDisconnectRunnables = new ArrayList<>();
    /**
     * Main-thread handler used only by onConnected to delay resuming a request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 检查状态跳转弹框（必须保证 投屏 已经连接）
     */
    private void showMirrorOperateOnPhoneWhenReady(@NonNull Activity activity, int open) {
        // Fetched before the connection check but only read inside the connected branch.
        PXCForCar pxcCar = PXCService.getInstance(activity).getPXCForCar();
        //真投屏必须保证已经连接
        final boolean isConnected = isConnecting(activity);
        // With no link up, nothing happens here and any stored request stays in dialogTips.
        if (isConnected) {
            L.d(TAG, "showMirrorOperateOnPhoneWhenReady() ->>> page:" + open);
            // 如果在 投屏权限请求页面已打开，直接 return
            Activity activityTop = ActivityStackManager.getInstance().getLastRemainActivity();
            if (activityTop instanceof PermissionRequestActivity
                    && ((PermissionRequestActivity) activityTop).isShowing()) {
                L.e(TAG, "showMirrorOperateOnPhoneWhenReady: PermissionRequestActivity  isShowing");
                return;
            }
            Runnable infoRunnable = this::doSafeDdriveRunnable;
            // True when cover mode is on but no data is arriving yet, or when a DA product is
            // connecting. Only in that case can the permission page be opened before the check.
            boolean isReceiverDataProcess = (pxcCar.isCoverMode() && !MediaProjectService.isDataReceiving())
                    || (pxcCar.isDAProduct() && pxcCar.isConnecting());
            if (!isAllPermissionsOK() && isReceiverDataProcess) {//检查危险权限（非通用权限）
                MirrorBasePresentation presentation = ActivityBridge.getImpl().getPresentation();

                // With no presentation yet, page 101 is remembered as the one to open at launch;
                // otherwise the live presentation switches to it now.
                if (presentation == null) {
                    MirrorBasePresentation.setLaunchLayerPage(101);
                } else {
                    presentation.shortCutStartSpecialFragment(101);
                }
                // The permission check waits for the projection link. EC is brought to the front
                // unless the floating mirror is active.
                runOnEasyConnect(infoRunnable, !OpenMirrorAppBridge.getImpl().isFloatMirror());
            } else {
                // Permissions are already granted, or the data condition does not hold, so the
                // check and its result callbacks run now.
                infoRunnable.run();
            }
        }
    }

    /**
     * Returns true as soon as any of three links is found: the projection service, then the old EC
     * link (checked only for a BaseActivity), then the PXC connecting state.
     */
    public boolean isConnecting(Activity activity) {
        if (MediaProjectService.getInstance().isProjectionConnected())
            return true;
        if (activity instanceof BaseActivity) {
            if (((BaseActivity) activity).isOldECConnected())
                return true;
        }
        PXCForCar pxcForCar = PXCService.getInstance(activity).getPXCForCar();
        return pxcForCar.isConnecting();
    }

    /**
     * 判断所有权限是否都允许, 除通用权限外
     *
     * @param context Context
     * @return boolean
     */
    private boolean isAllPermissionsOK(Context context) {
        return isAllPermissionsOK();
    }

    /**
     * Without a stored request the answer is false, so any caller treats permissions as missing.
     */
    private boolean isAllPermissionsOK() {
        if (dialogTips == null) {
            L.e(TAG, "isAllPermissionsOK() ->>> requestPermission is null");
            return false;
        }
        // The checker returns the missing permissions for the stored request, called with false as
        // its last argument. An empty result means nothing is missing.
        return CheckingPermissionEntityUtils.getFennoRaCheckingPermission(MainApplication.getInstance(), dialogTips, false).isEmpty();
    }

    /**
     * 无论任何状态,未弹弹框 -> 弹安全驾驶弹框
     * 包括需要申请权限弹框的逻辑
     *
     * @param activity   Activity
     * @param dialogTips DialogTips
     */
    public void openSafe(@Nullable Activity activity, @NonNull DialogTips dialogTips) {
        L.d(TAG, "dialogTips = " + dialogTips + "," +
                "checkDrawOverlay = " + ChangeOrientationHandle.checkDrawOverlay(activity) + "," +
                "isStandardType = " + (activity instanceof BaseActivity ? ((BaseActivity) activity).isStandardType() : "not baseActivity"));
        // While the given activity is requesting media-projection permission, the safe-drive
        // notice is skipped. The request is stored and the flow goes straight to openAppByCar.
        if (isTopCoverShowOperate(activity)) {
            this.dialogTips = dialogTips;
            openAppByCar(OPEN_APP_FROM_COVER_CLICK);
        } else {
            L.d(TAG, "openSafe()>>>>> !isTopCoverShowOperate(mContext)");
            checkSafeDriveAndShow(activity, dialogTips);
        }
    }

    /**
     * Second step after the safe-drive notice. With a link up, code 7 runs sureRunnable directly.
     * A missing overlay permission, an unusable true mirror on a mirror request, or a showing
     * Bluetooth cover each store the request and reroute it through openAppByCar. In any other
     * case sureRunnable is handed to the main thread, after bringing the app forward if needed.
     * With no link, sureRunnable runs on the caller's thread.
     */
    private void showDangerousPermission(@NonNull Activity activity, @NonNull DialogTips dialogTips) {
        if (isConnecting(activity)) {
            //真投屏连接存在时,重要权限未同意, 展示“操作手机授权”界面
            if (dialogTips.getOpenSource() == OPEN_MIRROR_APP_MANAGER_CLICK) {
                if (dialogTips.sureRunnable != null) {
                    L.d(TAG, "showDangerousPermission() dialogTips.getOpenSource() == OpenAndSafeDriveAppState.OPEN_MIRROR_APP_MANAGER_CLICK");
                    dialogTips.sureRunnable.run();
                }
            } else if (!ChangeOrientationHandle.checkDrawOverlay(activity)) {
                L.d(TAG, "isDangerousPermissionSuccess checkDrawOverlay = false");
                this.dialogTips = dialogTips;
                openAppByCar(OPEN_APP_FROM_COVER_CLICK);
            } else if (!MediaProjectService.getInstance().canUseTrueMirror() && dialogTips.isShowToMirror()) {
                L.d(TAG, "isDangerousPermissionSuccess canUseTrueMirror = false");
                this.dialogTips = dialogTips;
                openAppByCar(OPEN_APP_FROM_COVER_CLICK);
            } else if (BluetoothAutoLinkHelper.getInstance().isShowBluetoothCover()) {
                L.d(TAG, "isDangerousPermissionSuccess isShowBluetoothCover ");
                this.dialogTips = dialogTips;
                openAppByCar(OPEN_APP_FROM_COVER_CLICK);
            } else {
                Activity topActivity = ActivityStackManager.getInstance().getLastRemainActivity();
                // When the top activity is not a BaseActivity and the request opens the app, the
                // action is deferred. The listener waits for a BaseActivity to start, lights its
                // screen, and runs sureRunnable 500 ms later.
                if (!(topActivity instanceof BaseActivity) && dialogTips.isOpenApp()) {
                    L.e(TAG, String.format("showDangerousPermission topActivity:%s not BaseActivity", topActivity));
                    ActivityStackManager.getInstance().addActivityLifeListener(new ActivityStackManager.OnActivityLifeListener() {
                        @Override
                        public void onActivityStart(Activity activity) {
                            if (activity instanceof BaseActivity) {
                                ((BaseActivity) activity).lightScreenAndDarkLater();
                                if (dialogTips.sureRunnable != null) {
                                    CBThreadPoolExecutor.runOnMainThread(dialogTips.sureRunnable, 500);
                                }
                            }
                        }

                        @Override
                        public boolean removeWhenCallback(String name) {
                            if ("start".equals(name)) return true;
                            return super.removeWhenCallback(name);
                        }
                    });
                    //EC 切换前台
                    CheckFrontAppUtils.moveToFront(MainApplication.getInstance());
                } else {
                    // The top activity is usable or the request does not open the app, so
                    // sureRunnable is handed to the main thread with no delay.
                    if (dialogTips.sureRunnable != null) {
                        CBThreadPoolExecutor.runOnMainThread(dialogTips.sureRunnable);
                    }
                }
            }
            return;
        }
        // No link at all: sureRunnable runs synchronously, without the overlay, mirror or
        // Bluetooth checks.
        if (dialogTips.sureRunnable != null) {
            dialogTips.sureRunnable.run();
        }
    }

    /**
     * Finds a BaseActivity to continue on: first the stack's last remaining activity, then the
     * current front activity. If neither is one, it registers ActivityLifeImpl and moves the app
     * to the front so the flow resumes when one starts. Otherwise it continues at once.
     */
    private void openAppByCar(int open) {
        Activity topActivity = ActivityStackManager.getInstance().getLastRemainActivity();
        boolean b = topActivity instanceof BaseActivity;
        if (!b) {
            Activity currentActivity = CheckFrontAppUtils.getCurrentActivity();
            if (currentActivity instanceof BaseActivity) {
                topActivity = currentActivity;
                b = true;
            }
        }
        if (!b) {
            L.e(TAG, String.format("openAppByCar topActivity:%s not BaseActivity", topActivity));
            ActivityStackManager.getInstance().addActivityLifeListener(new ActivityLifeImpl(open));
            //EC 切换前台
            CheckFrontAppUtils.moveToFront(MainApplication.getInstance());
        } else {
            //已经在前台,执行下一步
            showMirrorOperateOnPhoneWhenReady(topActivity, open);
        }
    }

    /**
     * 点击操作手机弹框
     */
    private void doSafeDdriveRunnable() {
        // Reads the field once for the null check. The callback rereads the field, because the
        // request can be replaced before the result arrives.
        DialogTips dialogTips = this.dialogTips;
        if (dialogTips == null) {
            return;
        }
        PermissionCheck.checkFennoRaPermissions(dialogTips, isRequestOk -> {
            L.d(TAG, "showMirrorOperateOnPhoneWhenReady() ->>> isRequestOk:" + isRequestOk);
            // On success sureRunnable runs. On failure the presentation, if one exists, is sent to
            // page -1 before denyRunnable runs, and that happens only when a denyRunnable is set.
            if (isRequestOk && OpenAndSafeDriveAppState.this.dialogTips != null) {
                if (OpenAndSafeDriveAppState.this.dialogTips.sureRunnable != null) {
                    OpenAndSafeDriveAppState.this.dialogTips.sureRunnable.run();
                }
            } else if (OpenAndSafeDriveAppState.this.dialogTips != null &&
                    OpenAndSafeDriveAppState.this.dialogTips.denyRunnable != null) {
                MirrorBasePresentation presentation = ActivityBridge.getImpl().getPresentation();
                L.d(TAG, "presentation = " + presentation);
                if (presentation != null) {
                    presentation.shortCutStartSpecialFragment(-1);
                }
                OpenAndSafeDriveAppState.this.dialogTips.denyRunnable.run();
            }
            // Cleared after every result. A later onConnected then does nothing until openSafe,
            // showDangerousPermission or checkSafeDriveAndShow stores a new request.
            OpenAndSafeDriveAppState.this.dialogTips = null;
        });
    }

    /**
     * False for null or for any activity that is not a BaseActivity.
     */
    public boolean isTopCoverShowOperate(Activity activity) {
        return activity instanceof BaseActivity && ((BaseActivity) activity).isRequestingMediaProjection();
    }


    /**
     * Same as the two-argument form with bringToFront set to true.
     */
    public void runOnEasyConnect(Runnable runnable) {
        runOnEasyConnect(runnable, true);
    }

    /**
     * 便捷智驾 已连接时立即执行；连接中时加入队列，等待连接后执行
     *
     * 其它没有连接到便捷智驾情况下，立即调用
     *
     * @param bringToFront 是否将前台切换到 EC
     */
    public void runOnEasyConnect(Runnable runnable, boolean bringToFront) {
        // Every branch runs under the queue lock, so an action run inline also holds it. A null
        // runnable is ignored.
        synchronized (easyConnectRunnables) {
            if (runnable != null) {
                PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
                // EC 屏幕共享连接状态
                boolean isMediaProjectionConnected = MediaProjectService.getInstance().isProjectionConnected();
                // Projection link already up: EC is optionally brought forward, then the action
                // runs at once.
                if (isMediaProjectionConnected) {
                    L.d(TAG, "runOnEasyConnect ec isConnected");
                    if (bringToFront) {
                        pxcForCar.switchEc2Front(" runOnEasyConnect ec is not sure foreground ");
                    }
                    runnable.run();
                } else {
                    // When Config.isMotoOrEasyRide() holds and the product is NI, the wait for the
                    // link is skipped.
                    if (Config.isMotoOrEasyRide() && pxcForCar.isNiProduct()) {
                        runnable.run();
                    } else {
                        boolean isPxcConnecting = pxcForCar.isConnecting();
                        if (isPxcConnecting) {
                            L.d(TAG, "runOnEasyConnect ec isConnecting ");
                            if (!easyConnectRunnables.contains(runnable)) {
                                easyConnectRunnables.add(runnable);
                            }
                            if (bringToFront) {
                                pxcForCar.switchEc2Front(" runOnEasyConnect ec isConnecting ");
                            }
                            // NI products schedule DelayRunnable after 2000 ms, which runs the
                            // queue if PXC is still connecting. Other products schedule DelayClear
                            // after 10000 ms, which empties the queue unless onEasyConnect(true)
                            // drained it first.
                            if (pxcForCar.isNiProduct()) {
                                CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(delayRunnable, RUNNABLE_TIME_WHEN_SWITCH_EC);
                            } else {
                                CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(delayClear, CLEAR_RUNNABLE_TIME_WHEN_SWITCH_EC);
                            }
                        } else {
                            // Neither projection nor PXC is connecting, so there is nothing to
                            // wait for.
                            runnable.run();
                            L.d(TAG, "runOnEasyConnect ec is not connect ");
                        }
                    }
                }
            }
        }
    }

    /**
     * Counterpart of runOnEasyConnect for the link going down. It runs the action now when
     * projection is not connected. Otherwise it queues the action and schedules
     * DelayDisConnectRunnable after 2000 ms, and onEasyConnect(false) can drain the queue sooner.
     */
    public void runOnProjectDisConnect(Runnable runnable) {
        synchronized (projectDisconnectRunnables) {
            if (runnable != null) {
                PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
                boolean canUseTrueMirror = MediaProjectService.getInstance().isProjectionConnected();
                if (!canUseTrueMirror) {
                    L.d(TAG, "runOnProjectDisConnect ec isConnected");
                    runnable.run();
                } else {
                    if (Config.isMotoOrEasyRide() && pxcForCar.isNiProduct()) {
                        runnable.run();
                    } else {
                        L.d(TAG, "runOnProjectDisConnect ec isConnecting ");
                        if (!projectDisconnectRunnables.contains(runnable)) {
                            projectDisconnectRunnables.add(runnable);
                        }
                        CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(delayDisConnectRunnable, RUNNABLE_TIME_WHEN_SWITCH_EC);
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless a layer tagged "MirrorOperateOnPhone" exists.
     */
    public void dismissOperateOnPhone(BaseActivity activity, boolean isWidthAnim) {
        if (LayerManager.get().findLayerByTag("MirrorOperateOnPhone") != null) {
            activity.dismissOperateOnPhone(isWidthAnim);
        }
    }

    /**
     * True from the moment checkSafeDriveAndShow parks a request behind an AutoPairCover until
     * onConnected fires.
     */
    public boolean isRequestBlueTooth() {
        return requestBlueTooth;
    }

    // 连接中等待的任务超过此时间后被清除
    public static final int CLEAR_RUNNABLE_TIME_WHEN_SWITCH_EC = 10 * 1000;

    /**
     * Kept as single instances so that removeExecuteDelay receives the same object that was
     * scheduled.
     */
    private final DelayClear delayClear = new DelayClear();
    private final DelayClearDisconnect delayClearDisconnect = new DelayClearDisconnect();
    private final DelayRunnable delayRunnable = new DelayRunnable();
    private final DelayDisConnectRunnable delayDisConnectRunnable = new DelayDisConnectRunnable();

    /**
     * Scheduled 10 s after a non-NI product queues an action. It empties the connect queue of
     * anything still waiting.
     */
    public static class DelayClear implements Runnable {

        private DelayClear() {
        }

        @Override
        public void run() {
            OpenAndSafeDriveAppState state = getInstance();

            if (state != null) {
                if (!state.easyConnectRunnables.isEmpty()) {
                    synchronized (state.easyConnectRunnables) {
                        L.e(TAG, "DelayClear size = " + state.easyConnectRunnables.size());
                        state.easyConnectRunnables.clear();
                    }
                }
            }
        }
    }

    /**
     * Empties the disconnect queue. DelayDisConnectRunnable cancels it after draining.
     */
    public static class DelayClearDisconnect implements Runnable {

        private DelayClearDisconnect() {
        }

        @Override
        public void run() {
            OpenAndSafeDriveAppState state = getInstance();

            if (state != null) {
                if (!state.projectDisconnectRunnables.isEmpty()) {
                    synchronized (state.projectDisconnectRunnables) {
                        L.e(TAG, "DelayClear size = " + state.projectDisconnectRunnables.size());
                        state.projectDisconnectRunnables.clear();
                    }
                }
            }
        }
    }

    /**
     * Scheduled 2 s after an NI product queues an action. It drains the queue and cancels the
     * pending DelayClear only if the queue is non-empty and PXC is still connecting on an NI
     * product; otherwise it leaves the queue untouched.
     */
    public static class DelayRunnable implements Runnable {

        private DelayRunnable() {
        }

        @Override
        public void run() {
            OpenAndSafeDriveAppState state = getInstance();
            PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();

            if (state != null) {
                if (!state.easyConnectRunnables.isEmpty() && pxcForCar.isConnecting() && pxcForCar.isNiProduct()) {
                    synchronized (state.easyConnectRunnables) {
                        L.e(TAG, "DelayRunnable size = " + state.easyConnectRunnables.size());
                        for (Runnable easyConnectRunnable : state.easyConnectRunnables) {
                            if (easyConnectRunnable != null) {
                                easyConnectRunnable.run();
                            }
                            break;
                        }
                        state.easyConnectRunnables.clear();
                        CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(state.delayClear);
                    }
                }
            }
        }
    }

    /**
     * Scheduled 2 s after runOnProjectDisConnect queues an action. It drains the disconnect queue
     * only while PXC is still connecting.
     */
    public static class DelayDisConnectRunnable implements Runnable {

        private DelayDisConnectRunnable() {
        }

        @Override
        public void run() {
            OpenAndSafeDriveAppState state = getInstance();
            PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();

            if (state != null) {
                if (!state.projectDisconnectRunnables.isEmpty() && pxcForCar.isConnecting()) {
                    synchronized (state.projectDisconnectRunnables) {
                        L.e(TAG, "DelayRunnable size = " + state.projectDisconnectRunnables.size());
                        for (Runnable easyConnectRunnable : state.projectDisconnectRunnables) {
                            if (easyConnectRunnable != null) {
                                easyConnectRunnable.run();
                            }
                            break;
                        }
                        state.projectDisconnectRunnables.clear();
                        CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(state.delayClearDisconnect);
                    }
                }
            }
        }
    }

    /**
     * Pairing has connected: the waiting flag is cleared and, 300 ms later on the main thread, the
     * stored request resumes on the BaseActivity that was on top now. It returns true in every
     * case.
     */
    @Override
    public boolean onConnected() {
        requestBlueTooth = false;
        Activity activity = ActivityStackManager.getInstance().getLastRemainActivity();
        if (activity instanceof BaseActivity) {
            mainHandler.postDelayed(() -> onActivityConnected(activity), 300);
        }
        return true;
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onStateChange() {
    }

    @Override
    public void onTimeOut() {
        // do nothing
    }

    /**
     * Called with the new link state. True drains the connect queue and cancels DelayClear. False
     * drains the disconnect queue and, while the Bluetooth cover is showing, unregisters this
     * listener.
     */
    public void onEasyConnect(boolean isConnected) {
        if (isConnected) {
            synchronized (easyConnectRunnables) {
                for (Runnable easyConnectRunnable : easyConnectRunnables) {
                    if (easyConnectRunnable != null) {
                        easyConnectRunnable.run();
                    }
                    break;
                }
                easyConnectRunnables.clear();
                // The queue is already empty, so the 10 s discard is cancelled.
                CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(delayClear);
            }
        } else {
            synchronized (projectDisconnectRunnables) {
                for (Runnable disConnectRunnable : projectDisconnectRunnables) {
                    if (disConnectRunnable != null) {
                        disConnectRunnable.run();
                    }
                    break;
                }
                projectDisconnectRunnables.clear();
            }
            if (BluetoothAutoLinkHelper.getInstance().isBluetoothCoverShowing()) {
                BluetoothAutoLinkHelper.getInstance().removeListener(this);
            }
        }
    }

    /**
     * Resumes a request parked during pairing. If an AutoPairCover is still on top,
     * checkSafeDriveAndShow parks it again and waits.
     */
    private void onActivityConnected(Activity activity) {
        if (dialogTips != null) {
            checkSafeDriveAndShow(activity, dialogTips);
        } else {
            L.d(TAG, "onConnected() requestPermission = null");
        }
    }

    private void checkSafeDriveAndShow(@NotNull Activity activity, @NonNull DialogTips dialogTips) {
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            // The request is parked: this registers for Bluetooth connect events, stores the
            // request and sets requestBlueTooth, and onConnected picks it up later.
            if (baseActivity.getCoverRoot() != null && baseActivity.getCoverRoot().getTopView() instanceof AutoPairCover) {
                BluetoothAutoLinkHelper.getInstance().addConnectListener(this);
                this.dialogTips = dialogTips;
                requestBlueTooth = true;
                return;
            }
        }
        // The notice is shown only if it was not shown before, PXC is not in mirror mode, the
        // request asks for it and the floating mirror is off. Otherwise the flow goes straight to
        // showDangerousPermission.
        if (!isSafeDriveShowed() && !PXCService.getInstance(activity).getPXCForCar().isMirrorMode()
                && dialogTips.isShowSafeDrive()
                && !OpenMirrorAppBridge.getImpl().isFloatMirror()) {
            SafeDriverDialogShower.showSafeDriver(dialogTips.getOpenSource(), dialogTips.isSwitchFront(),
                    new SafeDriverDialogInterface.OnDialogActionListener() {
                        @Override
                        public void onSure() {
                            showDangerousPermission(activity, dialogTips);
                        }

                        @Override
                        public void onDismiss(boolean check, boolean isBluetoothDlgShowing) {
                            // Only a dismissal with check set while the Bluetooth dialog is
                            // showing leads to the background switch below.
                            if (check && isBluetoothDlgShowing) {
                                PXCForCar pxcForCar = PXCService.getInstance(activity).getPXCForCar();
                                boolean retard = false;
                                // On a DA product with permissions still missing, the switch waits
                                // 500 ms instead of 0.
                                if (!isAllPermissionsOK(activity) && pxcForCar.isDAProduct()) {
                                    retard = true;
                                }
                                CBThreadPoolExecutor.runOnMainThread(() -> {
                                    //关闭弹框时保证切回EC后台
                                    boolean isEC = pxcForCar.isDAProduct() && pxcForCar.isConnecting();
                                    // EC goes to the background only if a DA product is connecting
                                    // and no layers remain.
                                    if (isEC && LayerManager.get().getLayerCount() == 0) {
                                        PXCService.getInstance(activity).getPXCForCar().switchEc2Background("OpenAndSafeDriveAppState -onDismiss ");
                                    }
                                }, retard ? 500 : 0);
                            }
                        }
                    });
        } else {
            showDangerousPermission(activity, dialogTips);
        }
    }

    /**
     * 判断当前是否显示过安全提示
     *
     * @return boolean
     */
    public boolean isSafeDriveShowed() {
        // Split-mirror support counts as already shown, so the notice is never offered there.
        // Otherwise the saved "safe_driver" preference or the in-memory flag decides.
        return SplitMirrorManager.getInstance().supportSplitMirror() ||
                SpUtil.getBoolean(MainApplication.getInstance(), "safe_driver", false)
                || safeDriveShowed;
    }

    /**
     * Volatile, so the double-checked lazy creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile OpenAndSafeDriveAppState instance;

    public static OpenAndSafeDriveAppState getInstance() {
        if (instance == null) {
            synchronized (OpenAndSafeDriveAppState.class) {
                if (instance == null) {
                    instance = new OpenAndSafeDriveAppState();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the value under the "safe_driver" key, which isSafeDriveShowed reads.
     */
    public void setSafeDriveShowed(boolean showed) {
        safeDriveShowed = true;
        SpUtil.put(MainApplication.getInstance(), "safe_driver", showed);
    }
}
