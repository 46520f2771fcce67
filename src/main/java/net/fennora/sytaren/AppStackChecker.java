/*
 * Watches the app's moves between foreground and background, and the screen state, and adjusts
 * projection mode, speech and the car-side background prompt to match. A static lifecycle listener
 * is added by start and removed by stop or destroy. It reacts to activities resuming, pausing and
 * stopping by scheduling or cancelling two one-second delayed runnables. A handler on its own
 * thread, created by init, runs checkSwitch every second after start and once after stop. Each
 * handler message also pushes any pending lock state to the car, armed by the screen-off callback
 * and cleared on unlock. init must run before start or stop, otherwise the handler is null and no
 * check is queued.
 */
package net.fennora.sytaren;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.bridge.OpenMirrorAppBridge;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.IBaseActivityImpl;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.MirrorImageChecker;
import net.fennora.sytaren.common.base.ProjectionType;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.SpeechBaseLayer;
import net.fennora.sytaren.common.bluetoothpair.BluetoothAutoLinkHelper;
import net.fennora.sytaren.common.dialog.RequestPermissionDialog;
import net.fennora.sytaren.common.dialog.VirtualDialogFactory;
import net.fennora.sytaren.common.orientation.ChangeOrientationHandle;
import net.fennora.sytaren.common.utils.CheckFrontAppUtils;
import net.fennora.sytaren.common.voice.record.RecordManager;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.ec.ReflectUtil;
import net.fennora.sytaren.mirror.vm.VmBackgroundPresenter;
import net.fennora.sytaren.navi.layer.AMapLayer;
import net.fennora.sytaren.navi.layer.driver.MirrorRouteDriver;
import net.fennora.sytaren.sdk_communication.FennoRaRVHelper;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.presenter.VoicePresenter;
import net.fennora.sytaren.speech.presenter.VoiceStateProxy;
import net.fennora.sytaren.speech.task.VoiceHelperTask;
import net.fennora.sytaren.utils.AppInfoUtil;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.ScreenBrightnessUtils;
import net.fennora.sytaren.utils.WeakReferenceHandler;

/**
 * 监听应用前后台切换与屏幕状态，并据此同步投屏状态、语音与后台提示。
 */
public class AppStackChecker implements ScreenBrightnessUtils.OnScreenStateUpdateListener {

    private static final String TAG = "AppStackChecker";

    /**
     * Lazily created singleton; volatile so that the double-checked locking in getInstance
     * publishes a fully built instance.
     */
    private static volatile AppStackChecker instance;
    /**
     * Dialog asking for usage-access permission; it is kept so that a second request does not open
     * another dialog while this one is still showing.
     */
    @Nullable
    private RequestPermissionDialog requestPermissionDialog;
    /**
     * Handler bound to the AppStackChecker thread's looper; null until init and again after
     * destroy, and while null, start, stop and requestUsagePermission queue nothing.
     */
    @Nullable
    private Handler handler;
    /**
     * True after the screen turns off, false again once the state is sent or the user unlocks.
     */
    private boolean firstLockMessageSend = false;
    /**
     * When false, the next activity resume skips scheduling the true-mirror check and sets this
     * back to true, so stopStartDelayCheckOnce suppresses exactly one resume.
     */
    private static boolean needStartDelayCheckerRunnable = true;

    // 延迟隐藏车机端的后台图层
    private static final Runnable hideBackgroundRunnable = () -> VmBackgroundPresenter.get().hideBackgroundLayer("DelayCheckerRunnable");

    /**
     * Shared static listener, so every instance adds and removes the same object; its callbacks
     * come through ActivityStackManager.
     */
    private static final ActivityStackManager.OnActivityLifeListener activityLifeListener = new ActivityStackManager.OnActivityLifeListener() {
        @Override
        public void onActivityResume(Activity activity) {
            L.d(TAG, "onActivityResume needStartDelayCheckerRunnable = " + needStartDelayCheckerRunnable);
            if (needStartDelayCheckerRunnable) {
                boolean isTrueMirror = MediaProjectService.getInstance().isTrueMirror();
                L.d(TAG, "onActivityResume isTrueMirror = " + isTrueMirror);
                if (isTrueMirror) {
                    // Removing before re-posting keeps at most one pending check, so rapid resumes
                    // restart the one-second delay rather than queueing several runs.
                    CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(delayCheckerRunnable);
                    CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(delayCheckerRunnable, 1000);
                }
            } else {
                // Consumes the one-shot suppression set by stopStartDelayCheckOnce; the following
                // resume schedules the check again.
                needStartDelayCheckerRunnable = true;
            }
            if (!CBThreadPoolExecutor.isApplicationExit()) {
                boolean isSpeechWakeup = EngineManager.getSettings().isSpeechWakeup();
                boolean isConnect = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().isConnecting();
                boolean isRunningForeground = ActivityStackManager.getInstance().isAppStarted();
                // Voice help starts only when the app is not exiting, phone wake-up is enabled,
                // the app is in the foreground and a car connection is in progress.
                if (isSpeechWakeup && isRunningForeground && isConnect) {
                    VoiceHelperTask.getInstance(false).execute(true, false);
                }
            }
            // 连接蓝牙请求
            BluetoothAutoLinkHelper.getInstance().setRequestBlueToothSetting(true);
            // Same remove-then-post pattern: the car-side background layer is hidden one second
            // after the latest resume.
            CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(hideBackgroundRunnable);
            CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(hideBackgroundRunnable, 1000);
        }

        @Override
        public void onActivityPause(Activity activity) {
            super.onActivityPause(activity);
            // exit and isStart are only logged here. The pause path does nothing beyond cancelling
            // both delayed runnables, so neither fires after the app has left the foreground.
            final boolean exit = CBThreadPoolExecutor.isApplicationExit();
            final boolean isStart = ActivityStackManager.getInstance().isAppStarted();
            L.d(TAG, "onActivityPause exit = " + exit + ", isStart = " + isStart);
            // 这里已在后台不用再次执行hide
            CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(delayCheckerRunnable);
            CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(hideBackgroundRunnable);
        }

        @Override
        public void onActivityStop(Activity activity, int activityCount) {
            final boolean isStart = ActivityStackManager.getInstance().isAppStarted();
            L.d(TAG, "onActivityStop exit = " + CBThreadPoolExecutor.isApplicationExit() + ", isStart = " + isStart);
            // A stop while another activity keeps the app started, or a stop during exit, is
            // ignored; only a real move to the background continues.
            if (CBThreadPoolExecutor.isApplicationExit() || isStart) {
                return;
            }
            Context context = MainApplication.getInstance();
            PXCForCar pxcForCar = PXCService.getInstance(context).getPXCForCar();
            // Connected, outside mirror mode and not isNiProduct: speech is left in place. The
            // recorder is stopped only when the voice presenter is not alive and phone wake-up is
            // supported.
            if (pxcForCar.isConnecting() && !pxcForCar.isMirrorMode() && !pxcForCar.isNiProduct()) {
                if (!VoicePresenter.getPresenter().isAlive() && EngineManager.getSettings().supportWakeUpByPhone()) {
                    RecordManager.getManager().stopRecorder(false, "on pause");
                }
            } else {
                // Otherwise every speech layer is dismissed and a MirrorRouteDriver on a top
                // AMapLayer cancels its route speech. The multi-page speech view is then exited,
                // and the recorder is stopped if phone wake-up is supported.
                SpeechBaseLayer speechTop = EngineManager.getTop();
                Layer layerTop = LayerManager.get().getTop();

                if (speechTop != null) {
                    EngineManager.dismissAllSpeech();
                }
                if (layerTop instanceof AMapLayer) {
                    AMapLayer layer = (AMapLayer) layerTop;
                    if (layer.getTopDriver() instanceof MirrorRouteDriver) {
                        MirrorRouteDriver driver = (MirrorRouteDriver) layer.getTopDriver();
                        driver.cancelRouteSpeech();
                    }
                }

                VoiceStateProxy.get().exitSpeechMultiPage(true);
                if (EngineManager.getSettings().supportWakeUpByPhone()) {
                    RecordManager.getManager().stopRecorder(false, "on pause");
                }
            }
            // Runs after both branches; the prompt text is the please_keep_app_open string with
            // this app's name substituted into its format placeholder.
            VmBackgroundPresenter.get().showBackgroundDialogOrToast("onAppPause", String.format(context.getString(R.string.please_keep_app_open), AppInfoUtil.getSelfAppName(context)));
            // The card click listener is told its layer is destroyed only when one is currently
            // set.
            if (WebviewContainManager.getInstance().getOnCardClickListener() != null) {
                WebviewContainManager.getInstance().getOnCardClickListener().onLayerDestroy();
            }
        }

        // Returns false for every id.
        @Override
        public boolean removeWhenCallback(String commonId) {
            return false;
        }
    };

    /**
     * Single shared runnable instance; the remove-then-post calls rely on passing the same object
     * to cancel a pending run.
     */
    private static final DelayCheckerRunnable delayCheckerRunnable = new DelayCheckerRunnable();

    /**
     * Handler that holds the checker through a weak reference. Message 1000 reposts itself every
     * second until it is removed; message 1001 runs checkSwitch once.
     */
    public static class AppStackCheckerHandler extends WeakReferenceHandler<AppStackChecker> {

        public AppStackCheckerHandler(AppStackChecker appStackChecker, Looper looper) {
            super(appStackChecker, looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Runs for every message before the switch. If the screen went off since the last
            // push, the current state goes to the car and the flag is cleared, so it is sent once
            // per screen-off.
            AppStackChecker instance = AppStackChecker.getInstance();
            if (instance != null && instance.firstLockMessageSend) {
                MediaProjectService.getInstance().sendCurrentStateToCar();
                instance.firstLockMessageSend = false;
            }
            Application context = MainApplication.getInstance();
            PXCForCar pxcForCar = PXCService.getInstance(context).getPXCForCar();
            // When floating mirror is supported and active, but this side is not in true mirror,
            // the foreground state is reported. In SDK builds foreground means the app is started;
            // otherwise IBaseActivityImpl reports it.
            if (pxcForCar.supportFloatingMirror() && (pxcForCar.isEcTrueMirror() || OpenMirrorAppBridge.getImpl().isFloatMirror())
                    && !MediaProjectService.getInstance().isTrueMirror()) {
                boolean isSdk = Config.isSdk() ? ActivityStackManager.getInstance().isAppStarted()
                        : IBaseActivityImpl.getInstance(context).isOnForeground();
                MediaProjectService.getInstance().sendCurrentStateToCarBySelf(false, isSdk, 0);
            }
            // May be null once the checker has been collected; case 1000 still reposts itself, so
            // the loop keeps running.
            AppStackChecker checker = mWeakReferenceInstance.get();
            switch (msg.what) {
                // 周期检测，每秒重复一次
                case 1000:
                    // Clears any queued tick before posting the next one, so start and this loop
                    // never leave two one-second chains running.
                    removeMessages(1000);
                    if (checker != null) {
                        checkSwitch(checker);
                    }
                    sendEmptyMessageDelayed(1000, 1000);
                    break;
                // 停止时检测一次
                case 1001:
                    if (checker != null) {
                        checkSwitch(checker);
                    }
                    break;
            }
        }
    }

    /**
     * Called on the handler thread for each message. With the screen on, it may stop a visible
     * overlay and leave true mirror on the home activity. With the screen off or locked it only
     * updates the lock timer, and only in true mirror or on two listed device models.
     */
    private static void checkSwitch(AppStackChecker checker) {
        if (ChannelUtil.isGWM05Channel()) {
            L.d(TAG, "checkSwitch isGWM05Channel");
        } else {
            ScreenBrightnessUtils.dispatchScreenEvent();
        }
        if (!ScreenBrightnessUtils.isScreenOffOrLocked()) {
            // A positive overlay type with visible captured content is the only case in which the
            // overlay is stopped.
            if (MediaProjectService.getInstance().getCurrentOverlayType() > 0) {
                if (MirrorImageChecker.getChecker().isCapturedContentVisible()) {
                    FennoRaRVHelper.getInstance().stopOverLay(Integer.MAX_VALUE);
                }
            }
            Activity activity = ActivityStackManager.getInstance().getTopActivity();
            if (activity instanceof HomeBaseActivity) {
                HomeBaseActivity homeActivity = (HomeBaseActivity) activity;
                // Applies only when Config.isMotoOrEasyRide holds, the home activity is showing
                // and a true-mirror projection is connected.
                if (Config.isMotoOrEasyRide() && homeActivity.isShowing()
                        && MediaProjectService.getInstance().isProjectionConnected()
                        && MediaProjectService.getInstance().isTrueMirror()) {
                    Context context = MainApplication.getInstance();
                    PXCForCar pxcForCar = PXCService.getInstance(context).getPXCForCar();
                    if (pxcForCar.isConnecting()) {
                        if (pxcForCar.isCoverMode()) {
                            // In cover mode, a DA product without a showing presentation is
                            // switched to the background with orientation value 200 and returns
                            // without calling setTrueMirror. Every other cover-mode case turns
                            // true mirror off.
                            if (pxcForCar.isDAProduct()) {
                                Dialog presentation = homeActivity.getPresentation();
                                if (presentation == null || !presentation.isShowing()) {
                                    pxcForCar.switchEc2Background("checkSwitch() ->>>");
                                    ChangeOrientationHandle.setOrientation(200, homeActivity);
                                    return;
                                }
                            }
                            MediaProjectService.getInstance().setTrueMirror(false);
                        } else if (pxcForCar.isNiProduct()) {
                            MediaProjectService.getInstance().setTrueMirror(false);
                            ActivityBridge.getImpl().onProjectionTypeChanged(ProjectionType.VIRTUAL_MAP);
                        }
                    }
                }
            }
            // The screen-on path always ends here, so the lock timer update below runs only with
            // the screen off or locked.
            return;
        }
        // Outside true mirror the update still runs on the named manufacturer's two listed models;
        // any other device returns.
        if (!MediaProjectService.getInstance().isTrueMirror()) {
            if (!"OPPO".equalsIgnoreCase(Build.MANUFACTURER)) {
                return;
            }
            String mode = Build.MODEL;
            if (!"PCGM00".equalsIgnoreCase(mode) && !"PCGM10".equalsIgnoreCase(mode)) {
                return;
            }
        }
        ReflectUtil.onUpdateLockTimerWhenScreenOff();
    }

    /**
     * Runs one second after a resume in true mirror. It drops true mirror when the app is started
     * and receiving data, unless the config keeps it.
     */
    public static class DelayCheckerRunnable implements Runnable {
        private DelayCheckerRunnable() {
        }

        @Override
        public void run() {
            Context context = MainApplication.getInstance();
            PXCForCar PXCForCar = PXCService.getInstance(context).getPXCForCar();
            boolean isFixTrueMirror = PXCForCar.isFixTrueMirror();
            boolean isDAProduct = PXCForCar.isDAProduct();
            boolean isAppStarted = ActivityStackManager.getInstance().isAppStarted();
            boolean isTrueMirror = MediaProjectService.getInstance().isTrueMirror();
            boolean isDataReceiving = MediaProjectService.isDataReceiving();
            boolean isFloatMirror = OpenMirrorAppBridge.getImpl().isFloatMirror();
            boolean supportFloatMirror = PXCForCar.supportFloatingMirror();
            L.d(TAG, String.format("DelayCheckerRunnable run() isFixTureMirror:%s, isAppStarted:%s, isTrueMirror:%s, isDataReceiving:%s, isDAProduct:%s, supportFloatMirror:%s, isFloatMirror:%s",
                    isFixTrueMirror, isAppStarted, isTrueMirror, isDataReceiving, isDAProduct, supportFloatMirror, isFloatMirror));
            // A fixed true mirror is never changed here, and an active floating mirror is also
            // left alone.
            if (isFixTrueMirror) {
                return;
            }
            // 如果支持悬浮窗，并且当前状态为悬浮窗模式时，直接return
            if (supportFloatMirror && isFloatMirror) {
                return;
            }
            // Example: app started, true mirror on, data arriving, and neither front-mirror nor
            // mirror-only config. A DA product is then switched to the background; any other
            // product just clears true mirror.
            if (isAppStarted && isTrueMirror && isDataReceiving) {
                if (Config.supportFrontMirror()
                        || Config.isOnlySupportMirror()) {
                    L.w(TAG, "DelayCheckerRunnable: retain trueMirror!");
                } else {
                    L.w(TAG, "DelayCheckerRunnable: quit trueMirror!");
                    if (isDAProduct) {
                        PXCForCar.switchEc2Background("DAProduct type with " + "DelayCheckerRunnable");
                    } else {
                        MediaProjectService.getInstance().setTrueMirror(false);
                    }
                }
            }
        }
    }

    /**
     * The unsynchronized check avoids locking after creation; the second check inside the lock
     * stops two racing threads from both constructing an instance.
     */
    public static AppStackChecker getInstance() {
        if (instance == null) {
            synchronized (AppStackChecker.class) {
                if (instance == null) {
                    instance = new AppStackChecker();
                }
            }
        }
        return instance;
    }

    /**
     * Registers for screen events, so the screen-off and user-present callbacks update this
     * object's lock flag.
     */
    public AppStackChecker() {
        ScreenBrightnessUtils.addScreenListener(this);
    }

    /**
     * Cancels only the pending true-mirror check; the hide-background runnable stays scheduled.
     */
    public static void removeRunnable() {
        L.d(TAG, "removeRunnable()");
        CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(delayCheckerRunnable);
    }

    /**
     * 重置检测启动
     */
    public static void resetStartDelayCheck() {
        L.d(TAG, "resetStartDelayCheck() needStartDelayCheckerRunnable:" + needStartDelayCheckerRunnable);
        // Re-enables the resume check when stopStartDelayCheckOnce disabled it and no resume has
        // consumed the suppression yet.
        if (!needStartDelayCheckerRunnable) {
            needStartDelayCheckerRunnable = true;
        }
    }

    /**
     * 停止启动前台一次检测
     */
    public static void stopStartDelayCheckOnce() {
        L.d(TAG, "stopStartDelayCheckOnce() needStartDelayCheckerRunnable:" + needStartDelayCheckerRunnable);
        // Skips the true-mirror check for the next resume only; onActivityResume then resets the
        // flag.
        if (needStartDelayCheckerRunnable) {
            needStartDelayCheckerRunnable = false;
        }
    }

    /**
     * Unlike stop, this quits the handler thread's looper and drops the handler, so init must run
     * again before start can schedule checks.
     */
    public void destroy() {
        L.d(TAG, "destroy");
        ActivityStackManager.getInstance().removeActivityLifeListener(activityLifeListener);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quit();
            handler = null;
        }
    }

    /**
     * Creates the dedicated thread whose looper runs the periodic check; uncaught exceptions on it
     * go to the executor's shared handler.
     */
    public void init() {
        final HandlerThread handlerThread = new HandlerThread("AppStackChecker");
        handlerThread.setUncaughtExceptionHandler(CBThreadPoolExecutor.sThreadUncaughtExceptionHandler);
        handlerThread.start();
        handler = new AppStackCheckerHandler(this, handlerThread.getLooper());
    }

    /**
     * With usage permission granted and the app not started, the periodic check restarts from an
     * empty queue. Without permission and with request false, a dialog asks for it unless one is
     * already showing. With request true and no permission, nothing happens.
     */
    public void requestUsagePermission(boolean request) {
        L.d(TAG, "requestUsagePermission");
        Context context = MainApplication.getInstance();
        if (CheckFrontAppUtils.hasUsagePermission(context)) {
            if (!ActivityStackManager.getInstance().isAppStarted()) {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessage(1000);
                }
            }
        } else if (!request) {
            if (requestPermissionDialog != null) {
                if (requestPermissionDialog.isShowing()) {
                    return;
                }
            }
            requestPermissionDialog = VirtualDialogFactory.createRequestPermissionDialog(context.getString(R.string.useage_perssion), new RequestPermissionDialog.OnActionListener() {
                @Override
                public void onEnterClick(boolean easyWear) {
                    Activity activity = ActivityStackManager.getInstance().getTopActivity();
                    // With easyWear set and a BaseActivity on top, a toast asks for action on the
                    // phone and the screen is lit before settings open.
                    if (easyWear && activity instanceof BaseActivity) {
                        MToast.show(R.string.please_operation_phone);
                        BaseActivity baseActivity = (BaseActivity) activity;
                        baseActivity.lightScreenAndDarkLater();
                    }
                    requestPermissionDialog.dismiss();
                    if (activity != null) {
                        Intent intent;
                        // Opens the system usage-access settings from the top activity; the result
                        // returns to that activity with request code 10002.
                        intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        intent.putExtra("packageName", activity.getPackageName());
                        activity.startActivityForResult(intent, 10002);
                    }
                }
            });
            if (requestPermissionDialog != null) {
                requestPermissionDialog.show();
            }
        }
    }

    /**
     * Clears the pending screen-off push, so the next handler message does not send the current
     * state to the car.
     */
    public void setFirstLockMessageSend() {
        this.firstLockMessageSend = false;
    }

    public void start() {
        L.d(TAG, "start");
        ActivityStackManager.getInstance().addActivityLifeListener(activityLifeListener);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // Restarts the one-second loop from a cleared queue.
            handler.sendEmptyMessage(1000);
        }
    }

    public void stop() {
        L.d(TAG, "stop");
        ActivityStackManager.getInstance().removeActivityLifeListener(activityLifeListener);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // After the loop is cleared, message 1001 runs one last checkSwitch and is not
            // reposted.
            handler.sendEmptyMessage(1001);
        }
    }

    @Override
    public void whenScreenUserPresent() {
        // Unlocking cancels the pending push, so the state is sent only if a handler message runs
        // between screen-off and unlock.
        firstLockMessageSend = false;
    }

    @Override
    public void whenScreenOff() {
        // Arms a one-time state push to the car on the next handler message.
        firstLockMessageSend = true;
    }

}
