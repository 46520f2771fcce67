/*
 * Drives the phone-side flow that gets a car's Bluetooth paired while a projection link is up, and
 * decides when to show a pairing cover, a mirror dialog, or nothing. Connection events
 * (onEasyConnect, onOldEasyConnect, onPxcStatusChange, setClientBlueToothInfo) feed a
 * custom-config request whose result either reports success at once or shows the pairing UI and
 * starts a polling loop. The loop runs on a private handler thread: checkConnect polls every two
 * seconds until Bluetooth is paired, skipped or timed out, and then notifyConnected or
 * notifyTimeOut tell the registered listeners. State is shared in public fields and the
 * bluetoothDialogFlags bitmask, which remembers why the UI was skipped or shown so later checks do
 * not show it again. Separate helpers answer car Bluetooth state queries, a one-time OS version
 * notice, and the auto-launch setting.
 */
package net.fennora.sytaren.common.bluetoothpair;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.bridge.EngineBridge;
import net.fennora.sytaren.bridge.OpenMirrorAppBridge;
import net.fennora.sytaren.bridge.VoiceBridge;
import net.fennora.sytaren.common.AutoLaunchManager;
import net.fennora.sytaren.common.CustomMadeManager;
import net.fennora.sytaren.common.R;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.MirrorBasePresentation;
import net.fennora.sytaren.common.base.mirror.MirrorFloatMirrorStandardDialog;
import net.fennora.sytaren.common.base.mirror.MirrorStandardDialog;
import net.fennora.sytaren.common.base.mirror.PhoneStandDialog;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.common.eventbus.EventCenter;
import net.fennora.sytaren.common.httpapi.response.CustomMadeResponse;
import net.fennora.sytaren.common.inter.FloatMirrorActionListener;
import net.fennora.sytaren.common.inter.StandardOnActionListener;
import net.fennora.sytaren.common.utils.CheckFrontAppUtils;
import net.fennora.sytaren.common.utils.StandardHelpUtils;
import net.fennora.sytaren.common.view.BaseCoverLayout;
import net.fennora.sytaren.common.voice.record.RecordManager;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.permission.CheckingPermission;
import net.fennora.sytaren.permission.CheckingPermissionEntityUtils;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.PXCBasePair;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.BlueToothPhoneTools;
import net.fennora.sytaren.utils.BluetoothUtil;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.DangerPermissionCheckHelper;
import net.fennora.sytaren.utils.DeviceInfoUtil;
import net.fennora.sytaren.utils.FloatWindowOnBackgroudManager;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.OpenAndSafeDriveAppState;
import net.fennora.sytaren.utils.PermissionCheck;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.utils.WeakReferenceHandler;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton coordinator: getInstance creates it lazily, init and destroy register and unregister
 * the Bluetooth receiver, and onExit stops its handler thread and clears the instance. Fields are
 * public and are read and written both from the handler thread and from the main thread.
 */
@SuppressLint("MissingPermission")
public class BluetoothAutoLinkHelper implements FloatMirrorActionListener {
    /**
     * Log tag used for every log call in this class and its nested listener.
     */
    private static final String TAG = "BluetoothAutoLinkHelper";

    /**
     * Bit values for bluetoothDialogFlags, each a distinct power of two so they can be ORed
     * together; FIRST_CONNECT is also reused as the handler message code that runs checkConnect.
     */
    public static final int FIRST_CONNECT = 1;
    public static final int ALREADY_SHOW_BLUETOOTH = 2;
    public static final int BLUETOOTH_CONNECTED_WHEN_EC_CONNECT = 4;
    public static final int BLUETOOTH_JUMPED_BY_COMMON = 8;
    public static final int BLUETOOTH_JUMPED_BY_FLOAT = 16;
    public static final int BLUETOOTH_DIALOG_IS_SHOW = 32;

    /**
     * Request code for the system enable-Bluetooth prompt; onActivityResult matches it to restart
     * checking and release openBtDialogAllowed.
     */
    private static final int REQUEST_CODE_ENABLE_BLUETOOTH = 10001;
    /**
     * Request code for the settings screen; its result sets canOpenBluetoothSetting back to true.
     */
    private static final int REQUEST_CODE_BLUETOOTH_SETTING = 10008;

    // =============================== interface listen ===============================
    public final List<OnAutoPairConnectListener> connectListeners = Collections.synchronizedList(new ArrayList<>());

    /**
     * Callbacks raised by notifyConnected, notifyTimeOut and notifyStateChange; the handler calls
     * them on its own thread unless the notifier is invoked elsewhere.
     */
    public interface OnAutoPairConnectListener {
        /**
         * Returning true makes notifyConnected drop the listener through its iterator; returning
         * false keeps it for later rounds.
         */
        boolean onConnected(); // return true = remove from list

        void onDisconnected();

        void onTimeOut();

        void onStateChange();
    }

    /**
     * No-op adapter so callers override only the callbacks they need; its default onConnected
     * returns false, so a listener built from it stays registered after a connect.
     */
    public static class OnBlueToothSafeConnectListener implements OnAutoPairConnectListener {
        @Override
        public boolean onConnected() {
            return false;
        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onTimeOut() {

        }

        @Override
        public void onStateChange() {

        }
    }


    // =============================== params reference   ===============================
    public @Nullable MirrorAutoPairDialog autoPairDialog;
    /**
     * One-shot callback: notifyPairCoverDismiss fires it once the cover is gone and then clears
     * it; breakPermissionRequest clears it without firing.
     */
    public BluetoothPairCoverDismissListener pairCoverDismissListener;
    // =============================== params primitive  ===============================
    public static BluetoothAutoLinkHelper instance;
    /**
     * Polling count for checkConnect, compared with CHECK_TIME_OUT_COUNT and reset to zero on
     * timeout, connect, disconnect and recheckConnect.
     */
    public int checkTimes = 0;
    /**
     * Gate that blocks a second settings launch until onActivityResult reports the settings
     * result.
     */
    public boolean canOpenBluetoothSetting = true;
    /**
     * Cleared while the enable-Bluetooth prompt is pending so enableBlueTooth cannot stack
     * prompts; restored on the prompt result or when the launch throws.
     */
    public boolean openBtDialogAllowed = true;
    /**
     * Set true by notifyTimeOut while a link is up; a cover or dialog shown afterwards is switched
     * straight into its timed-out state.
     */
    public boolean connectFinalStatus = false;
    /**
     * Bits are only ever added here, through setShowBluetoothDialogFlag's OR, and read through
     * getEqualShowBluetoothDialogFlag.
     */
    public int bluetoothDialogFlags = 0; // bit set of FIRST_CONNECT ... BLUETOOTH_DIALOG_IS_SHOW
    /**
     * True for the older connect path; isEcConnecting and the show checks treat it as being
     * connected.
     */
    public boolean oldEcConnected = false; // 老的投屏 connected
    /**
     * Last value from onPxcStatusChange; tryAutoLaunchBluetooth does nothing while it is false.
     */
    public boolean ecConnected = false;
    @NonNull
    public final AutoPairHandler autoPairHandler;
    /**
     * Main-thread handler used to post dialog work from any calling thread.
     */
    public final Handler mainHandler;
    /**
     * Car Bluetooth identity reported by the link; replaced with an empty one on disconnect so the
     * next reported MAC counts as a first connect.
     */
    public EcBlueToothDevice ecBlueToothDevice = new EcBlueToothDevice();
    /**
     * When true every check loop stops at once and the pairing UI is never required; set from the
     * custom config or forced in SDK mode without shade support.
     */
    public boolean skipCheck = false;
    /**
     * -1 means no car state has been reported yet; getCarBlueToothConnectState then falls back to
     * querying the adapter.
     */
    public int blueToothState = -1;
    /**
     * Time of the last spoken prompt in milliseconds, used by showTTS to throttle prompts.
     */
    public long lastTtsTime = 0;
    public boolean portUsedDialogShowing = false;
    public boolean harmonyOsDialogShown = false;
    @Nullable
    public MirrorStandardDialog jumpDialog;
    public boolean jumpDialogShowing = false;

    public boolean isStartDiscoverable = false;

    /**
     * Set when a connect arrives before client info exists, so onReceiveClientInfo can finish the
     * deferred requestCustomSwitch exactly once; the atomic keeps the check-and-clear visible
     * across threads.
     */
    public final AtomicBoolean pendingClientInfo = new AtomicBoolean(false);

    /**
     * ==============================  自动配对相关  ====================
     */

    private void showAutoPairCoverOnUi(Activity curr) {
        // The cast holds because both callers check the activity is a BaseActivity before posting
        // this.
        showAutoPairOnCover((BaseActivity) curr);
    }

    /**
     * Synchronized so two threads cannot both create the dialog; an existing dialog is reused and
     * only re-shown when hidden.
     */
    public synchronized void showMirrorAutoPairDialog() {
        if (autoPairDialog == null) {
            autoPairDialog = DialogFactory.createDialog(MirrorAutoPairDialog.class);
        }
        L.d(TAG, "mAutoPairDialog  = " + autoPairDialog);
        if (autoPairDialog != null) {
            // The callback is set again even on a reused dialog so skip and dismiss always route
            // back to this helper.
            autoPairDialog.setDialogCallBack(autoPairCallBack);
            if (autoPairDialog.isShowing()) {
                L.d(TAG, "showMirrorAutoPairDialog - old - btConnectFinalStatusFlag = " + connectFinalStatus);
            } else {
                L.d(TAG, "showMirrorAutoPairDialog - new - btConnectFinalStatusFlag = " + connectFinalStatus);
                autoPairDialog.show();
                // The dismiss listener nulls the field so the next call builds a fresh dialog.
                autoPairDialog.setOnDismissListener(which -> onAutoPairDialogDismiss(which));
                // Marks that the pairing UI has appeared at least once; the check keeps the bit
                // from being logged as added again.
                if (!getEqualShowBluetoothDialogFlag(ALREADY_SHOW_BLUETOOTH)) {
                    setShowBluetoothDialogFlag(ALREADY_SHOW_BLUETOOTH);
                }
            }
            // If polling already timed out, the dialog jumps straight to its timeout state instead
            // of showing a waiting one.
            if (connectFinalStatus) {
                autoPairDialog.onTimeOut();
            }
        }
    }

    /**
     * Callbacks from the mirror pairing dialog: skip opens a confirmation, and dismiss drops the
     * dialog reference.
     */
    public final MirrorAutoPairDialog.IDialogCallBack autoPairCallBack = new MirrorAutoPairDialog.IDialogCallBack() {
        @Override
        public void JumpOver() {
            // jumpDialogShowing guards against stacking a second confirmation on the mirror
            // screen.
            if (isShowJumpDialog()) {
                L.d(TAG, "jump dialog is already show on mirror");
                return;
            }
            // Brings this app's activity forward first so the confirmation has a visible host.
            ActivityBridge.getImpl().showOwnActivityIfHidden();
            PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
            // The float variant is used only when the mirror is floating and the car link also
            // supports it; otherwise the standard dialog is used.
            if (OpenMirrorAppBridge.getImpl().isFloatMirror() && pxcForCar.supportFloatingMirror()) {
                jumpDialog = DialogFactory.createDialog(MirrorFloatMirrorStandardDialog.class);
            } else {
                jumpDialog = DialogFactory.createDialog(MirrorStandardDialog.class);
            }
            if (jumpDialog != null) {
                jumpDialog.setTitle(R.string.are_you_sure_skip_bluetooth_connect);
                // Content text differs when the phone screen is being truly mirrored or floated,
                // so the message fits that mode.
                jumpDialog.setContent((pxcForCar.isEcTrueMirror() || OpenMirrorAppBridge.getImpl().isFloatMirror()) ? R.string.skip_bluetooth_connect_content_float : R.string.skip_bluetooth_connect_content);
                jumpDialog.setEnterText(R.string.easy_conn_dialog_skip);
                jumpDialog.setCancelText(R.string.easy_conn_dialog_cancel);
                jumpDialog.onThemeChanged(ThemeManager.get().forceGetDarkTheme());
                jumpDialog.setOnDismissListener(which -> onDialogDismiss(which));
                jumpDialog.setActionListener(new StandardOnActionListener() {

                    @Override
                    public void onCancelClick() {
                        super.onCancelClick();
                        setShowJumpDialog(false);
                    }


                    @Override
                    public void onEnterClick() {
                        super.onEnterClick();
                        setShowJumpDialog(false);
                        // Confirming the skip records the skip flag and reports connected, which
                        // ends polling and closes the pairing UI.
                        toJumpOver();
                    }
                });
                jumpDialog.show();
                setShowJumpDialog(true);
            }
        }

        // Clears both the reference and the showing flag, so a cancel, confirm or outside dismiss
        // all allow a new confirmation later.
        private void onDialogDismiss(int which) {
            jumpDialog = null;
            setShowJumpDialog(false);
        }

        @Override
        public void onDismiss() {
            // Only drops the reference; the dialog itself is already going away.
            clearAutoPairDialog(BluetoothAutoLinkHelper.this, null);
        }
    };

    /**
     * Dismiss listener for the auto-pair dialog; nulling the field lets showMirrorAutoPairDialog
     * create a new one.
     */
    private void onAutoPairDialogDismiss(int type) {
        this.autoPairDialog = null;
    }

    /**
     * After the enable-Bluetooth prompt closes, device discovery is started again when the link is
     * up and the car supports auto-pairing.
     */
    public final void doBlueToothDialogDismissAction() {
        L.d(TAG, "doBlueToothDialogDismissAction : showOpenBtDialogFlag = " + openBtDialogAllowed);
        PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        if (pxcForCar.isConnecting() && pxcForCar.isSupportBtAutoPair()) {
            RecordManager.startBluetoothDiscoverIfNeed();
        }
    }

    /**
     * Closes only the pairing dialog, leaving any skip confirmation open; the StandardHelpUtils
     * call closes the other copy of the pairing dialog it manages.
     */
    public final void dismissAutoPairDialogOnly() {
        if (autoPairDialog != null && autoPairDialog.isShowing()) {
            autoPairDialog.dismiss();
        }
        StandardHelpUtils.getInstance().dismissMirrorAutoPairDialog();
    }

    /**
     * Same as dismissAutoPairDialogOnly but also closes the skip confirmation; notifyConnected
     * posts this to the main thread.
     */
    public final void dismissAllDialogs() {
        if (autoPairDialog != null && autoPairDialog.isShowing()) {
            autoPairDialog.dismiss();
        }
        if (jumpDialog != null && jumpDialog.isShowing()) {
            jumpDialog.dismiss();
        }
        StandardHelpUtils.getInstance().dismissMirrorAutoPairDialog();
    }

    /**
     * Ignores the dialog argument, nulls the helper's field and always returns null.
     */
    public static MirrorAutoPairDialog clearAutoPairDialog(BluetoothAutoLinkHelper helper, MirrorAutoPairDialog dialog) {
        helper.autoPairDialog = null;
        return null;
    }

    /**
     * Fires the one-shot listener only once no AutoPairCover is left on screen, then clears it.
     */
    public final void notifyPairCoverDismiss() {
        if (pairCoverDismissListener != null && !isBluetoothCoverShowing()) {
            pairCoverDismissListener.onAutoPairCoverDismiss();
            pairCoverDismissListener = null;
        }
    }

    /**
     * Starts the handler thread before binding the handler so getLooper returns a live looper.
     */
    public BluetoothAutoLinkHelper() {
        HandlerThread connectThread = new HandlerThread("connect thread");
        connectThread.start();
        autoPairHandler = new AutoPairHandler(this, connectThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Holds the helper weakly so queued messages do not keep a dropped helper alive; messages
     * arriving after the helper is gone are ignored.
     */
    public static class AutoPairHandler extends WeakReferenceHandler<BluetoothAutoLinkHelper> {
        private AutoPairHandler(BluetoothAutoLinkHelper instance, Looper looper) {
            super(instance, looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (mWeakReferenceInstance == null || mWeakReferenceInstance.get() == null) {
                return;
            }
            BluetoothAutoLinkHelper autoPairHelper = mWeakReferenceInstance.get();
            if (autoPairHelper == null) return;

            // Message codes share one space: FIRST_CONNECT is 1, the nested constants are 4, 7, 9
            // and 10, and the outer timeout and stop codes are 5 and 6.
            switch (msg.what) {
                case FIRST_CONNECT: // check connect
                    // Drops any other pending check so only one polling chain is alive.
                    removeMessages(FIRST_CONNECT);
                    triggerCheckConnect(autoPairHelper);
                    return;
                case BLUE_TOOTH_REAL_STATE: // bluetooth state changed
                    notifyStateChange(autoPairHelper);
                    return;
                case BLUE_TOOTH_CHECK_TIME_OUT: // check time out
                    autoPairHelper.notifyTimeOut();
                    return;
                // Stop reports connected and then, by design, falls into the permission request,
                // so the permission prompt follows every stop.
                case BLUE_TOOTH_CHECK_STOP: // close check, then fall through to the permission request
                    triggerNotifyConnected(autoPairHelper);
                case BLUE_TOOTH_RECORD_PERMISSION:
                    autoPairHelper.showPermission();
                    return;
                case BLUE_TOOTH_CHECK_CONNECT_ALWAYS:
                    removeMessages(AutoPairHandler.BLUE_TOOTH_CHECK_CONNECT_ALWAYS);
                    autoPairHelper.checkConnectAlways();
                    return;
                // Outside SDK mode, retries every two seconds until the top activity is a
                // BaseActivity that can host the cover.
                case BLUE_TOOTH_SHOW_DELAY:
                    if (!Config.isSdk()) {
                        Activity curr = ActivityStackManager.getInstance().getTopActivity();
                        removeMessages(BLUE_TOOTH_SHOW_DELAY);
                        if (curr instanceof BaseActivity) {
                            autoPairHelper.showBlueToothCover();
                        } else {
                            sendEmptyMessageDelayed(BLUE_TOOTH_SHOW_DELAY, 2000);
                        }
                    }
                    return;
            }
        }

        /**
         * Nested codes for the message switch; the record-permission delay is one second.
         */
        static final int BLUE_TOOTH_REAL_STATE = 4;
        static final int BLUE_TOOTH_CHECK_CONNECT_ALWAYS = 7;
        static final int BLUE_TOOTH_SHOW_DELAY = 9;
        static final int BLUE_TOOTH_RECORD_PERMISSION = 10;
        static final long BLUE_TOOTH_RECORD_PERMISSION_TIME = 1000;
    }

    /**
     * Lazy, synchronized creation; after onExit clears the instance, the next call builds a new
     * helper with a new handler thread.
     */
    public static synchronized BluetoothAutoLinkHelper getInstance() {
        if (instance == null) {
            instance = new BluetoothAutoLinkHelper();
        }
        return instance;
    }

    /**
     * Static bridges so the handler can run instance methods through its weak reference.
     */
    public static void triggerCheckConnect(@NonNull BluetoothAutoLinkHelper instance) {
        instance.checkConnect();
    }

    public static void triggerNotifyConnected(@NonNull BluetoothAutoLinkHelper instance) {
        instance.notifyConnected();
    }

    /**
     * Synchronized entry point that fetches the custom config and continues in
     * onCustomSwitchResult; in SDK mode without shade support it sets skipCheck and returns, so no
     * cover, polling or permission step follows from here.
     */
    public synchronized void requestCustomSwitch(final boolean onEasyConnect) { // 蓝牙配对自定义配置
        if (Config.isSdk() && !KeyConfig.get().supportBluetoothShade()) {
            skipCheck = true;
            return;
        }
        CustomMadeManager.get().getCustomMade(response -> onCustomSwitchResult(onEasyConnect, response));
    }

    /**
     * Decides the whole flow once the config arrives: with no cover needed it reports connected at
     * once; otherwise it shows the cover and starts polling.
     */
    private void onCustomSwitchResult(boolean onEasyConnect, CustomMadeResponse response) {
        skipCheck = !response.isBlueToothSwitchOpen();
        L.d(TAG, "getCustomSwitch onSuccess: skipCheck = " + skipCheck);
        // Read before the branch, so a first-time permission request skips the delayed
        // record-permission step.
        boolean firstRequest = DangerPermissionCheckHelper.isFirstRequest();
        if (!isShowBluetoothCover()) {
            L.d(TAG, "showBlueToothWaitState >>> false");
            notifyConnected();
            if (!firstRequest) {
                // The permission prompt is delayed a second so it does not collide with the
                // connect notification handled on the handler thread.
                requestRecordPermissionDelay();
            }
        } else {
            L.d(TAG, "showBlueToothWaitState >>> true");
            // A count left at the limit by an earlier round would time out on the first poll, so
            // it is reset before polling resumes.
            if (checkTimes >= CHECK_TIME_OUT_COUNT) {
                checkTimes = 0;
            }
            // The speech dialog is closed first so the pairing cover is not hidden behind it.
            VoiceBridge.getImpl().dismissSpeechDialog();
            showBlueToothCover();
            checkConnect();
            if (onEasyConnect) {
                showTTSForBlueTooth("onEasyConnect");
            }
        }
    }

    /**
     * Drops the pending cover-dismiss callback so a disconnect does not trigger the permission
     * step it was waiting for.
     */
    public void breakPermissionRequest() {
        L.d(TAG, "breakPermissionRequest");
        pairCoverDismissListener = null;
    }

    /**
     * Unregisters from the application context and nulls the field, so later init calls register a
     * fresh receiver.
     */
    public void destroy() {
        Application appContext = MainApplication.getInstance();
        if (bluetoothReceiver != null) {
            bluetoothReceiver.unRegisterBluetoothReceiver(appContext);
            bluetoothReceiver = null;
        }
    }

    /**
     * Idempotent: a second call while a receiver exists does nothing.
     */
    public void init() {
        Application appContext = MainApplication.getInstance();
        if (bluetoothReceiver == null) {
            bluetoothReceiver = new BluetoothReceiver();
            bluetoothReceiver.registerBluetoothReceiver(appContext);
        }
    }

    /**
     * Quitting the looper ends the handler thread; later messages to the old handler are not
     * delivered.
     */
    public void onExit() {
        autoPairHandler.getLooper().quit();
        instance = null;
    }

    /**
     * One polling step, rescheduled every CHECK_STEP milliseconds, that ends in either a stop or a
     * timeout message.
     */
    public final void checkConnect() {
        L.d(TAG, "checkConnect : checkTimes = " + checkTimes);
        // Removes the slower fallback loop so the two polling loops never run together.
        if (autoPairHandler.hasMessages(AutoPairHandler.BLUE_TOOTH_CHECK_CONNECT_ALWAYS)) {
            autoPairHandler.removeMessages(AutoPairHandler.BLUE_TOOTH_CHECK_CONNECT_ALWAYS);
        }
        if (skipCheck) {
            L.d(TAG, "skipCheck");
            autoPairHandler.sendEmptyMessage(BLUE_TOOTH_CHECK_STOP);
            return;
        }
        PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        // Ends the chain without notifying anyone when no link is active; a later connect event
        // restarts it.
        if (!isEcConnecting()) {
            L.d(TAG, "pxc not connecting");
            return;
        }
        if (BlueToothPhoneTools.isBlueToothOpen()) {
            if (isShowBluetoothCover()) {
                // Post-increment: checkTimes values 0 through 7 pass and reschedule, and the ninth
                // call sees 8 and times out, about sixteen seconds after the first poll. When
                // auto-pair is unsupported the short-circuit skips the increment, so no timeout is
                // raised.
                if (pxcForCar.isSupportBtAutoPair() && checkTimes++ >= CHECK_TIME_OUT_COUNT) {
                    autoPairHandler.sendEmptyMessage(BLUE_TOOTH_CHECK_TIME_OUT);
                    return;
                }
            } else {
                // Cover not needed means Bluetooth is already paired, so the auto-launch setting
                // is refreshed and the connected bit is recorded before stopping.
                tryAutoLaunchBluetooth();
                if (isEcConnecting()) {
                    setShowBluetoothDialogFlag(BLUETOOTH_CONNECTED_WHEN_EC_CONNECT);
                }
                autoPairHandler.sendEmptyMessage(BLUE_TOOTH_CHECK_STOP);
                return;
            }
        } else {
            if (pxcForCar.isSupportBtAutoPair() && checkTimes++ >= CHECK_TIME_OUT_COUNT) {
                autoPairHandler.sendEmptyMessage(BLUE_TOOTH_CHECK_TIME_OUT);
                return;
            }
        }
        // Only reached while the cover is needed or Bluetooth is off and the limit is not hit.
        autoPairHandler.sendEmptyMessageDelayed(FIRST_CONNECT, CHECK_STEP);
    }

    /**
     * 蓝牙未连接或仍需显示配对时，持续重新检测
     */
    public void checkConnectAlways() {
        L.d(TAG, "checkConnectAlways");
        if (skipCheck) {
            L.d(TAG, "skipCheck");
            autoPairHandler.sendEmptyMessage(BLUE_TOOTH_CHECK_STOP);
            return;
        }
        if (!isEcConnecting()) {
            L.d(TAG, "pxc not connecting");
            return;
        }
        if (BlueToothPhoneTools.isBlueToothOpen() && !isShowBluetoothCover()) {
            autoPairHandler.sendEmptyMessage(BLUE_TOOTH_CHECK_STOP);
            if (isEcConnecting()) {
                setShowBluetoothDialogFlag(BLUETOOTH_CONNECTED_WHEN_EC_CONNECT);
            }
        } else {
            autoPairHandler.sendEmptyMessageDelayed(AutoPairHandler.BLUE_TOOTH_CHECK_CONNECT_ALWAYS, CHECK_STEP);
        }
    }

    /**
     * True for either the current link state or the older connect path.
     */
    public final boolean isEcConnecting() {
        return PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().isConnecting() || oldEcConnected;
    }


    /**
     * 车机页面弹出自动配对dialog
     */
    public void showAutoPairOnCover(@NonNull BaseActivity ctx) {
        AutoPairCover cover = null;
        BaseCoverLayout coverRoot = ctx.getCoverRoot();
        PXCForCar pxcForCar = PXCService.getInstance(ctx).getPXCForCar();
        if (coverRoot != null) {
            int count = coverRoot.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = coverRoot.getChildAt(i);
                if (v instanceof AutoPairCover) {
                    L.d(TAG, "showAutoPairOnCover - old - btConnectFinalStatusFlag = " + connectFinalStatus);
                    cover = (AutoPairCover) v;
                }
            }
        }
        if (cover == null && coverRoot != null) {
            L.d(TAG, "showAutoPairOnCover - new - btConnectFinalStatusFlag = " + connectFinalStatus);
            cover = new AutoPairCover(ctx);
            coverRoot.addCoverView(cover);
            // A stopped activity would not show the new cover, so the app is brought to the front.
            if (ctx.isStop()) {
                CheckFrontAppUtils.moveToFront(ctx);
            }
        }
        if (isEcConnecting()) {
            // Discovery starts only when auto-pair is supported and the app has started, so the
            // car can find the phone.
            if (pxcForCar.isSupportBtAutoPair() && ActivityStackManager.getInstance().isAppStarted()) {
                RecordManager.startBluetoothDiscoverIfNeed();
            }
        }
        // A cover shown after a timeout goes straight to its timeout state.
        if (connectFinalStatus) {
            cover.onTimeOut();
        }
    }

    /**
     * Bit test on bluetoothDialogFlags. For the connected-at-link bit with a valid stored MAC, the
     * bit also needs the receiver to report that MAC connected now; for example, with flags 6 and
     * flag 4, a car that has since disconnected gives false.
     */
    public synchronized boolean getEqualShowBluetoothDialogFlag(int flag) {
        if (bluetoothReceiver != null && BluetoothAutoLinkHelper.BLUETOOTH_CONNECTED_WHEN_EC_CONNECT == flag && ecBlueToothDevice != null) {
            String mac = ecBlueToothDevice.getMac();
            if (!TextUtils.isEmpty(mac) && !BluetoothReceiver.isMacAddressError(mac)) {
                return (bluetoothDialogFlags & flag) == flag && bluetoothReceiver.isBlueToothConnected(ecBlueToothDevice.getMac());
            }
        }
        return (bluetoothDialogFlags & flag) == flag;
    }

    /**
     * Collects permissions that are not yet granted and hands them to the connection-state runner;
     * it does nothing while unlinked or for NI products.
     */
    public void showPermission() {
        Context ctx = MainApplication.getInstance();
        PXCForCar pxcForCar = PXCService.getInstance(ctx).getPXCForCar();
        boolean supportSpeechWeakUp = EngineBridge.getImpl().supportSpeechWakeup();
        if (!pxcForCar.isConnecting() || pxcForCar.isNiProduct()) {
            // 未连接车机或者是NI产品, 不进行权限检测
            L.d(TAG, "showPermission() skip isConnecting: " + pxcForCar.isConnecting()
                    + " isNiProduct: " + pxcForCar.isNiProduct());
            return;
        }
        List<CheckingPermission> requestPermissions = new ArrayList<>();
        // The record permission is requested only when speech wakeup is supported and the car has
        // no microphone of its own.
        if (supportSpeechWeakUp && !pxcForCar.isSupportMic()) {
            if (!PermissionCheck.checkPermissionGrant("android.permission.RECORD_AUDIO")) {
                CheckingPermission permission = CheckingPermissionEntityUtils.getCheckingPermissionFromType(ctx, 2);
                if (pxcForCar.isConnecting() && !pxcForCar.isNiProduct() && permission.checkPermission() != CheckingPermission.PermissionState.STATE_GRANT) {
                    requestPermissions.add(permission);
                }
            }
        }
        CheckingPermission permission = CheckingPermissionEntityUtils.getCheckingPermissionFromType(ctx, 14);
        if (permission.checkPermission() != CheckingPermission.PermissionState.STATE_GRANT) {
            requestPermissions.add(permission);
        }
        L.d(TAG, "supportSpeechWeakUp = " + supportSpeechWeakUp + ",isSupportMic = " + pxcForCar.isSupportMic() + " requestPermissions = " + requestPermissions);
        // The empty result callback means the grant outcome is not acted on here.
        OpenAndSafeDriveAppState.getInstance().runOnEasyConnect(() -> PermissionCheck.checkFennoRaPermissions(requestPermissions, isGranted -> {
        }), !OpenMirrorAppBridge.getImpl().isFloatMirror());
    }

    /**
     * Dismiss listener that allows the port-in-use dialog to be shown again.
     */
    private void onPortUsedDialogDismiss(int which) {
        portUsedDialogShowing = false;
    }

    /**
     * Posts to the main thread so callers on any thread can trigger the dialog.
     */
    public void showPortUsedDialog() {
        mainHandler.post(this::showPortUsedDialogNow);
    }

    /**
     * The showing flag prevents duplicate dialogs; it is set only after show succeeds and cleared
     * by the dismiss listener.
     */
    public final void showPortUsedDialogNow() {
        if (portUsedDialogShowing) {
            L.d(TAG, "port use dialog is already show");
            return;
        }
        L.d(TAG, "showPortUsedDialog : " + Thread.currentThread());
        MirrorStandardDialog d1 = DialogFactory.createPhoneDialog(MirrorStandardDialog.class);
        if (d1 != null) {
            d1.setTitle(R.string.hint);
            d1.setContent(R.string.port_used);
            d1.setCanceledOnTouchOutside(true);
            d1.setCenterEnterText(R.string.dialog_enter);
            d1.setOnDismissListener(which -> onPortUsedDialogDismiss(which));
            d1.show();
            portUsedDialogShowing = true;
        }
    }

    /**
     * Pxc 相关的 api
     */

    public void onEasyConnect(boolean onEasyConnect) {
        L.d(TAG, "onEasyConnect : isEasyConnected = " + onEasyConnect);
        // Cleared first so the older path does not keep counting as connected once the new path
        // reports.
        oldEcConnected = false;
        if (onEasyConnect) {
            PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
            // Without client info the request is deferred, and onReceiveClientInfo resumes it.
            if (pxcForCar.getClientInfo() == null) {
                L.e(TAG, "onEasyConnect() return because client_info null");
                pendingClientInfo.set(true);
                return;
            }
            pendingClientInfo.set(false);
            requestCustomSwitch(false);
        } else {
            if (autoPairDialog != null) {
                if (autoPairDialog.isShowing()) {
                    autoPairDialog.dismiss();
                }
                StandardHelpUtils.getInstance().dismissMirrorAutoPairDialog();
            }
        }
    }

    /**
     * Older link event: the flag is set before requestCustomSwitch because the cover checks read
     * oldEcConnected.
     */
    public void onOldEasyConnect(boolean onEasyConnect) {
        L.d(TAG, "onOldEasyConnect : isEasyConnected = " + onEasyConnect);
        if (onEasyConnect) {
            oldEcConnected = true;
            requestCustomSwitch(false);
            // Synchronized so the flag update does not interleave with the synchronized flag
            // readers.
            synchronized (this) {
                if (BlueToothPhoneTools.isClientConnected()) {
                    setShowBluetoothDialogFlag(BluetoothAutoLinkHelper.BLUETOOTH_CONNECTED_WHEN_EC_CONNECT);
                }
            }
        } else {
            // Only tears down when this path had marked itself connected, so a stray disconnect
            // does not reset a new-style session.
            if (oldEcConnected) {
                onEcDisconnected();
            }
        }
    }

    /**
     * Records link state; on connect it records an existing pairing and refreshes the auto-launch
     * setting.
     */
    public void onPxcStatusChange(boolean connected) {
        ecConnected = connected;
        if (connected) {
            synchronized (this) {
                if (BlueToothPhoneTools.isClientConnected()) {
                    setShowBluetoothDialogFlag(BluetoothAutoLinkHelper.BLUETOOTH_CONNECTED_WHEN_EC_CONNECT);
                }
            }
            tryAutoLaunchBluetooth();
        }
    }

    /**
     * Resets all per-session state, cancels every pending handler message, and closes the pairing
     * dialog on the main thread.
     */
    public void onEcDisconnected() {
        L.d(TAG, "onEcDisconnected");
        checkTimes = 0;
        connectFinalStatus = false;
        oldEcConnected = false;
        breakPermissionRequest();
        // Discovery is restarted right away when the app is running; otherwise a one-shot
        // lifecycle listener restarts it on the next start and then removes itself.
        if (ActivityStackManager.getInstance().isAppStarted()) {
            isStartDiscoverable = false;
        } else {
            ActivityStackManager.getInstance().addActivityLifeListener(new ActivityStackManager.ActivityLifeListener() {
                @Override
                public Activity getActivity() {
                    return null;
                }

                @Override
                public void onStartApp() {
                    RecordManager.startBluetoothDiscoverIfNeed();
                    isStartDiscoverable = false;
                    ActivityStackManager.getInstance().removeActivityLifeListener(this);
                }

                @Override
                public void onExitApp() {

                }
            });
        }
        blueToothState = -1;
        // A fresh empty device makes the next reported MAC count as a first connect in
        // setClientBlueToothInfo.
        ecBlueToothDevice = new EcBlueToothDevice();
        MirrorBasePresentation.resetLaunchBluetoothDialogPage();

        // Cancels any polling, timeout, show-delay or permission message still queued from this
        // session.
        autoPairHandler.removeCallbacksAndMessages(null);

        CBThreadPoolExecutor.runOnMainThread(this::dismissAutoPairDialogOnly);
    }

    /**
     * Finishes a connect deferred for lack of client info; the flag keeps it to one run per
     * deferral.
     */
    public void onReceiveClientInfo() {
        if (pendingClientInfo.get()) {
            pendingClientInfo.set(false);
            requestCustomSwitch(false);
        }
    }

    /**
     * NI products and mirror mode skip the pairing flow; otherwise the event is routed by whether
     * the new link reports connecting.
     */
    public void onProjectionDataStart() {
        PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        boolean canStart = !pxcForCar.isNiProduct() && !pxcForCar.isMirrorMode();
        boolean easyConnected = pxcForCar.isConnecting();
        if (canStart) {
            if (easyConnected) {
                onEasyConnect(true);
            } else {
                onOldEasyConnect(true);
            }
        }
    }

    /**
     * Bluetooth 相关
     */

    public void setClientBlueToothInfo(String bluetoothEc_name, String bluetoothEc_address, String bluetoothPin) {
        L.d(TAG, "setClientBlueToothInfo clent  :  name = " + bluetoothEc_name + ", address = " + bluetoothEc_address + ", pin = " + (TextUtils.isEmpty(bluetoothPin) ? bluetoothPin : "****"));
        if (!TextUtils.isEmpty(bluetoothEc_address)) {
            ecBlueToothDevice.setMac(bluetoothEc_address);
        }
        if (!TextUtils.isEmpty(bluetoothEc_name)) {
            ecBlueToothDevice.setName(bluetoothEc_name);
        }
        if (!TextUtils.isEmpty(bluetoothPin)) {
            ecBlueToothDevice.setPin(bluetoothPin);
        }
    }

    /**
     * Like the string overload, but also triggers the config request on the first non-empty MAC
     * and schedules a state-change notice after 200 ms.
     */
    public void setClientBlueToothInfo(@NonNull EcBlueToothDevice device) {

        String mac = device.getMac();
        String name = device.getName();
        String pin = device.getPin();
        L.d(TAG, "setClientBlueToothInfo bluetooth  :  name = " + name + ", address = " + mac + ", pin = " + (TextUtils.isEmpty(pin) ? pin : "****"));
        // Taken before the update: an empty stored MAC means this is the first report for the
        // session.
        boolean firstConnect = TextUtils.isEmpty(ecBlueToothDevice.getMac());
        if (!TextUtils.isEmpty(mac)) {
            ecBlueToothDevice.setMac(mac);
        }
        if (!TextUtils.isEmpty(name)) {
            ecBlueToothDevice.setName(name);
        }
        if (!TextUtils.isEmpty(pin)) {
            ecBlueToothDevice.setPin(pin);
        }

        if (firstConnect && !TextUtils.isEmpty(mac)) {
            requestCustomSwitch(false);
        }

        autoPairHandler.sendEmptyMessageDelayed(AutoPairHandler.BLUE_TOOTH_REAL_STATE, 200);
        if (firstConnect) {
            tryAutoLaunchBluetooth();
        }
    }

    /**
     * Shows pairing UI unless flags say it was skipped, already paired at link time or already
     * handled, in which case only the delayed permission request runs.
     */
    public void showBlueToothCover() {
        L.ps(TAG, "showBlueToothCover()");
        Activity curr = ActivityStackManager.getInstance().getTopActivity();
        // Outside SDK mode the cover needs a BaseActivity host, so the show is retried through the
        // handler after two seconds.
        if (!(curr instanceof BaseActivity) && !Config.isSdk()) {
            autoPairHandler.sendEmptyMessageDelayed(AutoPairHandler.BLUE_TOOTH_SHOW_DELAY, 2000);
            return;
        }
        if (getEqualShowBluetoothDialogFlag(BLUETOOTH_JUMPED_BY_COMMON) || getEqualShowBluetoothDialogFlag(BLUETOOTH_CONNECTED_WHEN_EC_CONNECT) || getEqualShowBluetoothDialogFlag(BLUETOOTH_DIALOG_IS_SHOW)) {
            requestRecordPermissionDelay();
            L.d(TAG, "showBlueToothCover showBluetoothDialogFlag:" + bluetoothDialogFlags);
            return;
        }
        showBluetoothByForce(curr);
    }

    /**
     * Shows the dialog on the car screen if the presentation is up, otherwise records that the
     * dialog should open once it is launched, and in both cases adds the phone cover.
     */
    public void showBluetoothByForce(Activity curr) {
        Dialog dialog = ActivityBridge.getImpl().getPresentation();
        boolean isShowing = dialog != null && dialog.isShowing();
        L.d(TAG, "isShowing = " + isShowing);
        if (isShowing) {
            showMirrorAutoPairDialog();
        } else {
            // Page value 1 is stored for the presentation to read when it starts.
            MirrorBasePresentation.setLaunchDialogPage(1);
        }
        if (curr instanceof BaseActivity) {
            curr.runOnUiThread(() -> showAutoPairCoverOnUi(curr));
        }
    }

    /**
     * Pure decision except for one side effect: when pairing is still missing but a skip or
     * link-time bit is set, it records BLUETOOTH_DIALOG_IS_SHOW and returns false.
     */
    public boolean isShowBluetoothCover() {
        if (ChannelUtil.isGWM05Channel()) {
            return false;
        }
        Context ctx = MainApplication.getInstance();
        PXCForCar pxcForCar = PXCService.getInstance(ctx).getPXCForCar();
        boolean isTrueMirror = pxcForCar.isEcTrueMirror() || OpenMirrorAppBridge.getImpl().isFloatMirror();
        // Counts as mirroring only when the link and the projection service both report true
        // mirror.
        isTrueMirror = isTrueMirror && MediaProjectService.getInstance().isTrueMirror();
        boolean connecting = pxcForCar.isConnecting();
        boolean sdkWithoutBin = pxcForCar.isVirtualMap();
        boolean inEcMirror = isTrueMirror;
        boolean phoneMusicDownload = pxcForCar.isPhoneMusicAudioDownload2Car();

        boolean isClientConnected = BlueToothPhoneTools.isClientConnected();
        boolean hfpConnected = BluetoothUtil.isBlueToothHeadsetConnected();
        boolean a2dpConnected = BluetoothUtil.isBlueToothA2DPConnected();
        boolean closeBluetoothPair = DebugManager.get().isCloseBlueToothPair();
        boolean permissionGrant = Build.VERSION.SDK_INT < Build.VERSION_CODES.S || PermissionCheck.checkPermissionGrant("android.permission.BLUETOOTH_CONNECT");
        // A valid stored car MAC overrides the generic client check with the receiver's per-device
        // answer.
        if (bluetoothReceiver != null && ecBlueToothDevice != null) {
            String mac = ecBlueToothDevice.getMac();
            if (!TextUtils.isEmpty(mac) && !BluetoothReceiver.isMacAddressError(mac)) {
                isClientConnected = bluetoothReceiver.isBlueToothConnected(ecBlueToothDevice.getMac());
            }
        } else {
            L.e(TAG, "bluetoothAutoPairReceiver or ecBlueToothDevice null");
        }
        boolean shouldShowBluetoothDialog;
        // The older path ignores link, virtual map, mirror, music and LHU conditions and needs
        // only a missing pairing without skip or debug-off.
        if (oldEcConnected) {
            shouldShowBluetoothDialog = !isClientConnected && !skipCheck && !closeBluetoothPair;
        } else {
            shouldShowBluetoothDialog = !isClientConnected && !skipCheck && !closeBluetoothPair && !sdkWithoutBin && !inEcMirror && !phoneMusicDownload;
            shouldShowBluetoothDialog = connecting && shouldShowBluetoothDialog && !Config.isLHU();
        }
        try {
            JSONObject show = new JSONObject();
            show.put("isOldECConnect", oldEcConnected);
            show.put("isClientConnected", isClientConnected);
            show.put("isBlueToothHeadsetConnected", hfpConnected);
            show.put("isBlueToothA2DPConnected", a2dpConnected);
            show.put("skipCheck", skipCheck);
            show.put("isCloseBluetoothPair", closeBluetoothPair);
            show.put("isVirtualMap", sdkWithoutBin);
            show.put("isMirrorMode", inEcMirror);
            show.put("isPhoneMusicAudioDownload2Car", phoneMusicDownload);
            show.put("isPxcConnecting", connecting);
            show.put("isShow", shouldShowBluetoothDialog);
            show.put("isPermissionGrantForAndroid12", permissionGrant);
            show.put("showBluetoothDialogFlag", bluetoothDialogFlags);
            L.d(TAG, "isShowBluetoothCover() " + show.toString(2));
        } catch (JSONException e) {
            L.e(TAG, "isShowBluetoothCover = " + e);
        }
        if (shouldShowBluetoothDialog) {
            // On Android 12 and later, a missing connect permission hides the cover, since pairing
            // state cannot be read.
            if (!permissionGrant) {
                return false;
            }
            if (getEqualShowBluetoothDialogFlag(BluetoothAutoLinkHelper.BLUETOOTH_JUMPED_BY_COMMON) ||
                    getEqualShowBluetoothDialogFlag(BluetoothAutoLinkHelper.BLUETOOTH_JUMPED_BY_FLOAT) ||
                    getEqualShowBluetoothDialogFlag(BLUETOOTH_CONNECTED_WHEN_EC_CONNECT)) {
                setShowBluetoothDialogFlag(BLUETOOTH_DIALOG_IS_SHOW);
                L.d(TAG, "isShowBluetoothCover showBluetoothDialogFlag:" + bluetoothDialogFlags);
                return false;
            }
            return true;
        }
        return false;
    }

    //CHECKSTYLE IGNORE 1 LINE
    public boolean isShowFloatBluetoothCover() {
        if (ChannelUtil.isGWM05Channel()) {
            return false;
        }
        Context ctx = MainApplication.getInstance();
        PXCForCar pxcForCar = PXCService.getInstance(ctx).getPXCForCar();
        boolean isTrueMirror = pxcForCar.isEcTrueMirror() || OpenMirrorAppBridge.getImpl().isFloatMirror();
        isTrueMirror = isTrueMirror && MediaProjectService.getInstance().isTrueMirror();
        boolean connecting = pxcForCar.isConnecting();
        boolean sdkWithoutBin = pxcForCar.isVirtualMap();
        boolean inEcMirror = isTrueMirror;
        boolean phoneMusicDownload = pxcForCar.isPhoneMusicAudioDownload2Car();
        boolean isClientConnected = BlueToothPhoneTools.isClientConnected();
        boolean hfpConnected = BluetoothUtil.isBlueToothHeadsetConnected();
        boolean a2dpConnected = BluetoothUtil.isBlueToothA2DPConnected();
        boolean closeBluetoothPair = DebugManager.get().isCloseBlueToothPair();
        boolean permissionGrant = Build.VERSION.SDK_INT < Build.VERSION_CODES.S || PermissionCheck.checkPermissionGrant("android.permission.BLUETOOTH_CONNECT");
        L.d(TAG, "isClientConnected:" + isClientConnected);
        if (bluetoothReceiver != null && ecBlueToothDevice != null) {
            String mac = ecBlueToothDevice.getMac();
            if (!TextUtils.isEmpty(mac) && !BluetoothReceiver.isMacAddressError(mac)) {
                isClientConnected = bluetoothReceiver.isBlueToothConnected(ecBlueToothDevice.getMac());
            }
        } else {
            L.e(TAG, "bluetoothAutoPairReceiver or ecBlueToothDevice null");
        }
        boolean shouldShowBluetoothDialog;
        if (oldEcConnected) {
            shouldShowBluetoothDialog = !isClientConnected && !skipCheck && !closeBluetoothPair;
        } else {
            shouldShowBluetoothDialog = !isClientConnected && !skipCheck && !closeBluetoothPair && !sdkWithoutBin && !inEcMirror && !phoneMusicDownload;

            shouldShowBluetoothDialog = connecting && shouldShowBluetoothDialog && !Config.isLHU();
        }
        try {
            JSONObject show = new JSONObject();
            show.put("isOldECConnect", oldEcConnected);
            show.put("isClientConnected", isClientConnected);
            show.put("isBlueToothHeadsetConnected", hfpConnected);
            show.put("isBlueToothA2DPConnected", a2dpConnected);
            show.put("skipCheck", skipCheck);
            show.put("isCloseBluetoothPair", closeBluetoothPair);
            show.put("isVirtualMap", sdkWithoutBin);
            show.put("isMirrorMode", inEcMirror);
            show.put("isPhoneMusicAudioDownload2Car", phoneMusicDownload);
            show.put("isPxcConnecting", connecting);
            show.put("isShow", shouldShowBluetoothDialog);
            show.put("isPermissionGrantForAndroid12", permissionGrant);
            L.d(TAG, "isShowFloatBluetoothCover() " + show.toString(2));
        } catch (JSONException e) {
            L.e(TAG, "isShowFloatBluetoothCover = " + e);
        }
        if (shouldShowBluetoothDialog) {
            if (!permissionGrant) {
                return false;
            }
            if (getEqualShowBluetoothDialogFlag(BluetoothAutoLinkHelper.BLUETOOTH_JUMPED_BY_FLOAT)) {
                L.d(TAG, "isShowFloatBluetoothCover showBluetoothDialogFlag:" + bluetoothDialogFlags);
                return false;
            }
            return true;
        }
        return false;
    }

    public @NonNull AutoPairHandler getHandler() {
        return autoPairHandler;
    }

    /**
     * Replaces any pending permission message, so bursts of calls produce one prompt a second
     * after the last.
     */
    public void requestRecordPermissionDelay() {
        autoPairHandler.removeMessages(AutoPairHandler.BLUE_TOOTH_RECORD_PERMISSION);
        autoPairHandler.sendEmptyMessageDelayed(AutoPairHandler.BLUE_TOOTH_RECORD_PERMISSION, AutoPairHandler.BLUE_TOOTH_RECORD_PERMISSION_TIME);
    }

    /**
     * True when neither audio nor headset profile is connected, the link is up and the key config
     * allows Bluetooth voice.
     */
    public boolean showTTSForBluetoothVoice() {
        PXCBasePair pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        return !BluetoothUtil.isBlueToothA2DPConnected() && !BluetoothUtil.isBlueToothHeadsetConnected() && pxcForCar.isConnecting() && KeyConfig.get().supportBluetoothVoice();
    }

    /**
     * Same audio checks as the voice variant, but gated on a DA product instead of the key config.
     */
    public boolean showTTSForDAVoice() {
        PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        return !BluetoothUtil.isBlueToothA2DPConnected() && !BluetoothUtil.isBlueToothHeadsetConnected() && pxcForCar.isConnecting() && pxcForCar.isDAProduct();
    }

    public void showTTSForBlueTooth(String from) {
        showTTS("Bluetooth -- " + from, R.string.please_connect_bluetooth);
    }

    /**
     * Throttled to one prompt per 4000 ms; for example, last 7000 and now 10000 gives 3000, so it
     * is skipped. The timestamp is updated even when the engine is not ready, so that attempt also
     * starts a new window.
     */
    public void showTTS(String from, @StringRes int id) {
        L.d(TAG, "showTTS, from = " + from);
        long current = System.currentTimeMillis();
        if (current - lastTtsTime > 4000) {
            lastTtsTime = current;
            if (EngineBridge.getImpl().isEngineInitSuccess()) {
                VoiceBridge.getImpl().tts(1, id);
            } else {
                L.e(TAG, "engine not init !");
            }
        } else {
            L.d(TAG, "show tts skip");
        }
    }

    /**
     * ===========================  Setting api ===================================
     */

    public void onActivityResult(int requestCode) {
        if (REQUEST_CODE_ENABLE_BLUETOOTH == requestCode) {
            checkConnect();
            openBtDialogAllowed = true;
            if (!BlueToothPhoneTools.isBlueToothOpen()) {
                notifyTimeOut();
            }
            doBlueToothDialogDismissAction();
        } else if (REQUEST_CODE_BLUETOOTH_SETTING == requestCode) {
            canOpenBluetoothSetting = true;
        }
    }

    /**
     * Launches the system enable prompt only when Bluetooth is off and no prompt is pending; when
     * it is already on, it runs the dismiss action directly.
     */
    public void enableBlueTooth(@NonNull Activity activity) {
        L.d(TAG, "enableBlueTooth : " + openBtDialogAllowed + ", isOPPO = " + "oppo".equalsIgnoreCase(Build.BRAND));
        if (!openBtDialogAllowed) return;
        // TODO: 是否需要提示用户手动开启蓝牙
        //CHECKSTYLE OFF
        if (BlueToothPhoneTools.isBlueToothOpen()) {
            openBtDialogAllowed = true;
            doBlueToothDialogDismissAction();
        } else {
            openBtDialogAllowed = false;
            try {
                // The guard stays cleared until onActivityResult sees
                // REQUEST_CODE_ENABLE_BLUETOOTH; a launch failure restores it at once.
                activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CODE_ENABLE_BLUETOOTH);
                L.d(TAG, "enableBlueTooth by adapter ");
            } catch (Exception e) {
                L.e(TAG, e);
                openBtDialogAllowed = true;
            }

        }
        //CHECKSTYLE ON
    }

    /**
     * Opens the system settings screen only from a BaseActivity that is in front, and only when no
     * earlier launch is still awaiting its result.
     */
    public void openBluetoothSetting() {
        L.d(TAG, "openBluetoothSetting");
        Activity activity = ActivityStackManager.getInstance().getTopActivity();
        if (canOpenBluetoothSetting && activity instanceof BaseActivity && CheckFrontAppUtils.isAppRunningOnTop()) {
            Intent intent = new Intent();
            intent.setAction("android.settings.SETTINGS");
            try {
                // The background float window is suppressed so it does not cover the settings
                // screen.
                FloatWindowOnBackgroudManager.getInstance(activity).dontShow();
                activity.startActivityForResult(intent, REQUEST_CODE_BLUETOOTH_SETTING);
                RecordManager.startBluetoothDiscoverIfNeed();
                setRequestBlueToothSetting(false);
            } catch (Throwable e) {
                L.e(TAG, e);
            }
        }
    }

    /**
     * Starts a fresh polling round with the count reset, so it runs the full eight steps before
     * timing out.
     */
    public void recheckConnect() {
        checkTimes = 0;
        checkConnect();
    }

    public void setRequestBlueToothSetting(boolean canOpen) { // open bluetooth setting
        this.canOpenBluetoothSetting = canOpen;
    }

    /**
     * Null and duplicate listeners are ignored; the list lock makes the check and the add atomic.
     */
    public void addConnectListener(OnAutoPairConnectListener listener) {
        synchronized (connectListeners) {
            if (listener != null && !connectListeners.contains(listener)) {
                connectListeners.add(listener);
            }
        }
    }

    /**
     * 配对 cover 消失时的回调, 回调一次后清除
     *
     * @param dismissListener 回调
     */
    public void setOnPairCoverDismissListener(BluetoothPairCoverDismissListener dismissListener) {
        this.pairCoverDismissListener = dismissListener;
    }

    /**
     * After removal, checks again 100 ms later whether the cover has gone so the one-shot dismiss
     * callback can fire.
     */
    public void removeListener(OnAutoPairConnectListener listener) {
        synchronized (connectListeners) {
            connectListeners.remove(listener);
        }
        mainHandler.postDelayed(this::notifyPairCoverDismiss, 100);
    }

    /**
     * Runs on the handler thread for state messages; each listener's onStateChange is called while
     * the list is locked.
     */
    public static void notifyStateChange(@NonNull BluetoothAutoLinkHelper instance) {
        synchronized (instance.connectListeners) {
            for (OnAutoPairConnectListener listener : instance.connectListeners) {
                listener.onStateChange();
            }
        }
    }

    /**
     * Cancels every queued message, records the final timed-out state while linked, tells
     * listeners, and switches to the unbounded checkConnectAlways loop.
     */
    public void notifyTimeOut() {
        L.d(TAG, "notifyTimeOut");
        autoPairHandler.removeCallbacksAndMessages(null);
        checkTimes = 0;
        if (isEcConnecting()) {
            connectFinalStatus = true;
        }
        synchronized (connectListeners) {
            for (OnAutoPairConnectListener listener : connectListeners) {
                listener.onTimeOut();
            }
        }
        autoPairHandler.sendEmptyMessage(AutoPairHandler.BLUE_TOOTH_CHECK_CONNECT_ALWAYS);
    }

    /**
     * Cancels every queued message, resets the session counters, lets listeners opt out by
     * returning true, and closes all dialogs on the main thread.
     */
    public final void notifyConnected() {
        L.d(TAG, "notifyConnected");
        autoPairHandler.removeCallbacksAndMessages(null);
        checkTimes = 0;
        connectFinalStatus = false;
        MirrorBasePresentation.resetLaunchBluetoothDialogPage();
        synchronized (connectListeners) {
            Iterator<OnAutoPairConnectListener> iterator = connectListeners.iterator();
            while (iterator.hasNext()) {
                OnAutoPairConnectListener listener = iterator.next();
                if (listener.onConnected()) {
                    iterator.remove();
                }
                // A listener that is the pairing dialog also causes the stored dialog to be
                // dismissed here.
                if (listener instanceof MirrorAutoPairDialog) {
                    if (autoPairDialog != null) {
                        autoPairDialog.dismiss();
                    }
                }
            }
        }
        CBThreadPoolExecutor.runOnMainThread(this::dismissAllDialogs);
    }

    /**
     * 跳过
     */
    public synchronized void toJumpOver() {
        int showFlag;
        PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        if (pxcForCar.supportFloatingMirror() && (OpenMirrorAppBridge.getImpl().isFloatMirror() || pxcForCar.isEcTrueMirror())) {
            showFlag = BluetoothAutoLinkHelper.BLUETOOTH_JUMPED_BY_FLOAT;
        } else {
            showFlag = BluetoothAutoLinkHelper.BLUETOOTH_JUMPED_BY_COMMON;
        }
        L.d(TAG, "toJumpOver jumpType = " + showFlag);
        setShowBluetoothDialogFlag(showFlag);
        //add flag完成后notify完成Connected事件
        notifyConnected();
    }

    public boolean isShowJumpDialog() {
        return jumpDialogShowing;
    }

    public void setShowJumpDialog(boolean show) {
        jumpDialogShowing = show;
        L.d(TAG, "setShowJumpDialog: " + show);
    }

    /**
     * Adds bits with OR; synchronized with the flag reader.
     */
    public synchronized void setShowBluetoothDialogFlag(int flag) {
        bluetoothDialogFlags |= flag;
        L.d(TAG, "add flag = " + flag + ",new flag = " + bluetoothDialogFlags);
    }

    /**
     * bluetoothReceiver相关的 api
     */

    public boolean isBluetoothClosed() {
        PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        boolean eced = pxcForCar.isConnecting();
        boolean isClientConnected = BlueToothPhoneTools.isClientConnected();
        boolean isDataReceiving = MediaProjectService.isDataReceiving();
        if (Config.isStand() && !eced) {
            if (isClientConnected || skipCheck) {
                L.d(TAG, "isBluetoothClosed() isClientConnected: " + isClientConnected + " skipCheck: " + skipCheck);
                return true;
            } else if (isDataReceiving) {
                L.d(TAG, "isBluetoothClosed() isDataReceiving true");
                return false;
            }
        }

        boolean sdkWithoutBin = pxcForCar.isVirtualMap();
        boolean mirror = pxcForCar.isMirrorMode();
        boolean phoneMusicDownload = pxcForCar.isPhoneMusicAudioDownload2Car();

        boolean hfpConnected = BluetoothUtil.isBlueToothHeadsetConnected();
        boolean a2dpConnected = BluetoothUtil.isBlueToothA2DPConnected();
        boolean closeBluetoothPair = DebugManager.get().isCloseBlueToothPair();

        boolean closed = !isClientConnected && !skipCheck && !phoneMusicDownload && !closeBluetoothPair && !sdkWithoutBin && !mirror;
        try {
            JSONObject show = new JSONObject();
            show.put("isClientConnected", isClientConnected);
            show.put("isDataReceiving", isDataReceiving);
            show.put("isBlueToothHeadsetConnected", hfpConnected);
            show.put("isBlueToothA2DPConnected", a2dpConnected);
            show.put("skipCheck", skipCheck);
            show.put("isCloseBluetoothPair", closeBluetoothPair);
            show.put("isVirtualMap", sdkWithoutBin);
            show.put("isMirrorMode", mirror);
            show.put("isPhoneMusicAudioDownload2Car", phoneMusicDownload);
            show.put("isPxcConnecting", eced);
            show.put("closed", closed);
            L.d(TAG, "isBluetoothClosed() " + show.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return closed;
    }

    /**
     * Looks for an AutoPairCover on the current activity, or on the last remaining one; in SDK
     * mode, where no cover is used, a showing pairing dialog counts instead.
     */
    public boolean isBluetoothCoverShowing() {
        boolean result;
        Activity ctx = CheckFrontAppUtils.getCurrentActivity();
        if (ctx == null) {
            ctx = ActivityStackManager.getInstance().getLastRemainActivity();
        }
        if (ctx instanceof BaseActivity) {
            BaseCoverLayout coverLayout = ((BaseActivity) ctx).getCoverRoot();
            if (coverLayout != null) {
                int count = coverLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = coverLayout.getChildAt(i);
                    if (child instanceof AutoPairCover) {
                        return true;
                    }
                }
            }
        }
        if (Config.isSdk()) {
            result = (autoPairDialog == null || !autoPairDialog.isShowing());
            return !result;
        }
        return false;
    }

    public String getBlueToothName() {
        return ecBlueToothDevice.getName();
    }

    public String getBlueToothMac() {
        return ecBlueToothDevice.getMac();
    }

    /**
     * Stores the raw car state and notifies listeners after 200 ms on the handler thread.
     */
    public void setBlueToothSate(int blueToothSate) {
        blueToothState = blueToothSate;
        autoPairHandler.sendEmptyMessageDelayed(AutoPairHandler.BLUE_TOOTH_REAL_STATE, 200);
    }

    public int getBlueToothSate() {
        return blueToothState;
    }

    /**
     * True when the receiver exists and lists at least one connected device.
     */
    public boolean isBlueToothDeviceConnected() {
        return bluetoothReceiver != null && !bluetoothReceiver.getConnectDeviceList().isEmpty();
    }

    /**
     * First checks the receiver's connected list for an exact address match, then asks the
     * receiver directly with its second argument false.
     */
    public boolean isGoalDeviceConnect(String macAddress) {
        if (bluetoothReceiver != null) {
            for (BluetoothDevice bluetoothDevice : bluetoothReceiver.getConnectDeviceList()) {
                if (bluetoothDevice != null && bluetoothDevice.getAddress().equals(macAddress)) {
                    return true;
                }
            }
            return bluetoothReceiver.isBlueToothConnected(macAddress, false);
        }
        return false;
    }

    /**
     * Guards an empty or malformed MAC before asking the receiver, returning false in those cases.
     */
    public boolean getBlueToothConnectStateSafely(String mac) {
        return this.bluetoothReceiver != null && !TextUtils.isEmpty(mac) && !BluetoothReceiver.isMacAddressError(mac) && this.bluetoothReceiver.isBlueToothConnected(mac);
    }

    /**
     * Answers asynchronously through the listener. A reported state is used first, then the checks
     * run in order: no stored MAC, no adapter, adapter disabled and missing connect permission,
     * each answering at once. Only when a profile is connected does it ask a profile proxy.
     */
    public void getCarBlueToothConnectState(final CarBlueToothConnectStateListener listener) {
        Context context = MainApplication.getInstance();
        if (listener == null) {
            L.d(TAG, "skip when listener = null ");
            return;
        }
        int bluetoothState = getInstance().getBlueToothSate();
        L.d(TAG, "bluetoothState = " + bluetoothState);
        if (bluetoothState != -1) {
            // Only the two listed state values count as connected; any other reported value counts
            // as disconnected.
            listener.connect(bluetoothState == 4130 || bluetoothState == 4131 ? CarBlueToothConnectStateListener.STATE_CONNECTED : CarBlueToothConnectStateListener.STATE_DISCONNECT);
            return;
        }
        String mac = getBlueToothMac();
        if (TextUtils.isEmpty(mac)) {
            listener.connect(CarBlueToothConnectStateListener.STATE_UNKNOWN);
            return;
        }
        BluetoothAdapter mBluetoothAdapter = BluetoothUtil.getDefaultBluetoothAdapter();
        if (mBluetoothAdapter == null) {
            L.w(TAG, "mBluetoothAdapter null");
            listener.connect(CarBlueToothConnectStateListener.STATE_UNKNOWN);
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            L.w(TAG, "mBluetoothAdapter not enabled");
            listener.connect(CarBlueToothConnectStateListener.STATE_DISCONNECT);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // A result of 0 equals PackageManager.PERMISSION_GRANTED, so any other value means the
            // connect permission is missing.
            if (context.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != 0) {
                L.w(TAG, "mBluetoothAdapter not has bluetooth connect permission");
                listener.connect(CarBlueToothConnectStateListener.STATE_UNKNOWN);
                return;
            }
        }
        int a2dpConnectionState = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
        int headsetConnectionState = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        if (a2dpConnectionState != BluetoothAdapter.STATE_CONNECTED && headsetConnectionState != BluetoothAdapter.STATE_CONNECTED) {
            L.w(TAG, "a2dp and headset are not connected");
            listener.connect(CarBlueToothConnectStateListener.STATE_DISCONNECT);
            return;
        }
        BluetoothProfileServiceListener mBluetoothProxy = new BluetoothProfileServiceListener(mac, listener);
        // Tries the audio profile proxy first and falls back to headset; if both requests fail it
        // answers unknown at once.
        boolean getProfileProxy = mBluetoothAdapter.getProfileProxy(MainApplication.getInstance(), mBluetoothProxy, BluetoothProfile.A2DP);
        if (!getProfileProxy) {
            getProfileProxy = mBluetoothAdapter.getProfileProxy(MainApplication.getInstance(), mBluetoothProxy, BluetoothProfile.HEADSET);
        }

        if (!getProfileProxy) {
            listener.connect(CarBlueToothConnectStateListener.STATE_UNKNOWN);
            L.w(TAG, "mBluetoothAdapter.getProfileProxy by BluetoothProfile return false ");
        }
    }

    /**
     * Blocking wrapper that waits up to 1000 ms; the immediate answers count down the latch before
     * the wait starts, and with no answer in time it returns STATE_UNKNOWN.
     */
    public int getCarBlueToothConnectStateSync() {
        final CountDownLatch latch = new CountDownLatch(1);
        carConnectState = CarBlueToothConnectStateListener.STATE_UNKNOWN;
        getCarBlueToothConnectState(state -> onCarStateResult(latch, state));
        try {
            latch.await(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {

        }
        return carConnectState;
    }

    /**
     * Shared result slot written by onCarStateResult and read after the wait.
     */
    public int carConnectState;

    private void onCarStateResult(final CountDownLatch latch, int state) {
        carConnectState = state;
        latch.countDown();
    }

    /**
     * State codes passed to connect: 1 connected, 2 disconnected and -1 unknown.
     */
    public interface CarBlueToothConnectStateListener {
        int STATE_CONNECTED = 1;
        int STATE_DISCONNECT = 2;
        int STATE_UNKNOWN = -1;

        void connect(int bluetoothState);
    }

    public interface BluetoothPairCoverDismissListener {
        void onAutoPairCoverDismiss();
    }

    /**
     * Shows a one-time notice on that OS at version 4.2 or higher, unless it was shown this
     * session or confirmed earlier in preferences.
     */
    public void isHarmonyOsShowDialog(Context context) {
        if (!DeviceInfoUtil.isHarmonyOs()) {
            return;
        }
        if (harmonyOsDialogShown || SpUtil.getBoolean(MainApplication.getInstance(), "HARMONYOS_DIALOG_IS_SHOW", false)) {
            L.d(TAG, "isHarmonyOsShowDialog : had shown!!");
            return;
        }
        String deviceVersion = DeviceInfoUtil.getDeviceVersion();
        if (deviceVersion == null) {
            L.d(TAG, "isHarmonyOsShowDialog : version is null!!");
            return;
        }
        // The version is split on literal dots; for example "4.2.0" gives major 4 and minor 2,
        // which passes, while "4.1" fails and "5.0" passes.
        String [] vs = deviceVersion.split("\\.");
        int major = Integer.parseInt(vs[0]);
        int minor = Integer.parseInt(vs[1]);
        if (major > 4 || (major == 4 && minor >= 2)) {
            mainHandler.post(() -> showHarmonyOsDialog(context));
        } else {
            L.d(TAG, "isHarmonyOsShowDialog : version is not support!!");
        }
    }

    public PhoneStandDialog harmonyOsDialog;

    /**
     * Ignores the dialog argument, nulls the stored notice and always returns null.
     */
    public static PhoneStandDialog clearHarmonyOsDialog(BluetoothAutoLinkHelper helper, PhoneStandDialog dialog) {
        helper.harmonyOsDialog = null;
        return null;
    }

    /**
     * Builds and shows the notice only when none exists; preferences are written only on the
     * confirm button, so closing it suppresses it for this session only.
     */
    private void showHarmonyOsDialog(Context context) {
        if (null == harmonyOsDialog) {
            harmonyOsDialog = new PhoneStandDialog(context);
            harmonyOsDialog.setTitle(R.string.hint);
            harmonyOsDialog.setContent(R.string.harmonyos_next_tips, 3);
            harmonyOsDialog.setCanceledOnTouchOutside(false);
            harmonyOsDialog.setCancelText(R.string.dialog_close);
            harmonyOsDialog.setEnterText(R.string.dialog_enter_know);
            harmonyOsDialog.setActionListener(new StandardOnActionListener() {

                @Override
                public void onCancelClick() {
                    super.onCancelClick();
                }

                @Override
                public void onEnterClick() {
                    super.onEnterClick();
                    SpUtil.put(MainApplication.getInstance(), "HARMONYOS_DIALOG_IS_SHOW",
                            true);
                }
            });
            harmonyOsDialog.setOnDismissListener(dialog -> onHarmonyOsDialogDismiss(dialog));
            harmonyOsDialog.show();
            harmonyOsDialogShown = true;
        } else {
            L.d(TAG, "isHarmonyOsShowDialog : topActivity is null!!");
        }
    }

    /**
     * Clears the reference and keeps the in-session shown flag set.
     */
    private void onHarmonyOsDialogDismiss(DialogInterface dialog) {
        harmonyOsDialog = null;
        harmonyOsDialogShown = true;
    }

    public static PhoneStandDialog getHarmonyOsDialog(BluetoothAutoLinkHelper instance) {
        return instance.harmonyOsDialog;
    }

    /**
     * Dismisses the notice 700 ms later; ticks do nothing, and the dialog is checked again at
     * finish in case it has already gone.
     */
    public void disMissHarmonyOsDialog() {
        new CountDownTimer(700, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (getHarmonyOsDialog(BluetoothAutoLinkHelper.this) != null && getHarmonyOsDialog(BluetoothAutoLinkHelper.this).isShowing()) {
                    getHarmonyOsDialog(BluetoothAutoLinkHelper.this).dismiss();
                    clearHarmonyOsDialog(BluetoothAutoLinkHelper.this, null);
                }
            }
        }.start();
    }

    /**
     * Refreshes the auto-launch setting only when self-launch is allowed, a car MAC is known,
     * pairing is still missing, the link is up and the transport is Wi-Fi P2P.
     */
    public final synchronized void tryAutoLaunchBluetooth() {
        if (!AutoLaunchManager.isCanLaunchSelf()) {
            L.d(TAG, "setAutoLaunchStatus can't launch self, stop continue");
            return;
        }

        String mac = ecBlueToothDevice.getMac();
        boolean isBluetoothConnected = !isShowBluetoothCover();
        if (TextUtils.isEmpty(mac) || isBluetoothConnected || !ecConnected) {
            L.d(TAG, "setAutoLaunchStatus no pending, mac:" + mac + " bluetooth isconnected:" + isBluetoothConnected + " ECConnected:" + ecConnected);
            return;
        }
        L.d(TAG, "setAutoLaunchStatus connect bluetooth device mac address:" + mac);
        if (PXCForCar.getTransportType() != ECP_C2P_CLIENT_INFO.ECP_TRANSPORT_ANDROID_WIFI_P2P) {
            L.d(TAG, "setAutoLaunchStatus transport error:" + PXCForCar.getTransportType());
            return;
        }
        BluetoothAdapter adapter = BluetoothUtil.getDefaultBluetoothAdapter();
        if (adapter == null) {
            return;
        }
        boolean isFind = false;
        // Compares bonded addresses ignoring case against the stored car MAC.
        Set<BluetoothDevice> pairedDeviceSet = adapter.getBondedDevices();
        if (pairedDeviceSet.size() > 0) {
            // 存在已配对蓝牙设备
            for (BluetoothDevice device : pairedDeviceSet) {
                L.d(TAG, "setAutoLaunchStatus connected all bluetooth device mac address:" + device.getAddress());
                if (device.getAddress().equalsIgnoreCase(mac)) {
                    isFind = true;
                    break;
                }
            }
        }
        final boolean find = isFind;
        // The match result is captured in a final local so the async config callback can use it.
        CustomMadeManager.get().getCustomMade(response -> setAutoLaunchStatus(find, response));
    }

    /**
     * Writes the car MAC and the on or off setting only when the user enabled auto-launch, then
     * always posts the event so listeners re-read.
     */
    private void setAutoLaunchStatus(boolean find, CustomMadeResponse response) {
        boolean isCustomAutoLaunchSystem = SpUtil.getBoolean(MainApplication.getInstance(), "is_open_auto_launch", false);
        L.d(TAG, "setAutoLaunchStatus CustomMadeManager isopen:" + isCustomAutoLaunchSystem);
        if (isCustomAutoLaunchSystem) {
            if (find) {
                // 存在连接上的配对设备
                L.d(TAG, "setAutoLaunchStatus connected same bluetooth device mac address:" + ecBlueToothDevice.getMac());
                SpUtil.put(MainApplication.getInstance(), "ec_bluetooth_connected_mac_address", ecBlueToothDevice.getMac());
                SpUtil.put(MainApplication.getInstance(), "is_open_auto_launch_setting", true);
            } else {
                L.d(TAG, "setAutoLaunchStatus not same bluetooth device");
                SpUtil.put(MainApplication.getInstance(), "is_open_auto_launch_setting", false);
            }
        }
        EventBus.getDefault().post(new EventCenter<>(1501));
    }

    /**
     * One-shot profile callback that answers the listener once and then closes the proxy in
     * finally.
     */
    public static class BluetoothProfileServiceListener implements BluetoothProfile.ServiceListener {
        public final @NonNull String mac;
        public final CarBlueToothConnectStateListener listener;

        public BluetoothProfileServiceListener(@NonNull String mac,
                       CarBlueToothConnectStateListener listener) {
            this.mac = mac;
            this.listener = listener;
        }

        @Override
        @SuppressLint("MissingPermission")
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            try {
                // Only audio and headset profiles are handled; any other answers unknown.
                if (profile != BluetoothProfile.A2DP && profile != BluetoothProfile.HEADSET) {
                    listener.connect(CarBlueToothConnectStateListener.STATE_UNKNOWN);
                    return;
                }
                List<BluetoothDevice> list = proxy.getConnectedDevices();
                if (list != null) {
                    for (BluetoothDevice device : list) {
                        L.d(TAG, String.format("onServiceConnected() profile:%s, device:%s", profile, BluetoothUtil.toStr(device)));
                        // Addresses are compared case-sensitively against the stored MAC.
                        if (device.getAddress().equals(mac)) {
                            listener.connect(CarBlueToothConnectStateListener.STATE_CONNECTED);
                            return;
                        }
                    }
                }
                L.d(TAG, "not find connect mac = " + mac);
                listener.connect(CarBlueToothConnectStateListener.STATE_DISCONNECT);
            } catch (Exception e) {
                L.e(TAG, e);
                // If reading connected devices throws, the receiver's view of the MAC decides the
                // answer.
                if (getInstance().getBlueToothConnectStateSafely(mac)) {
                    listener.connect(CarBlueToothConnectStateListener.STATE_CONNECTED);
                } else {
                    listener.connect(CarBlueToothConnectStateListener.STATE_DISCONNECT);
                }
            } finally {
                BluetoothAdapter mBluetoothAdapter = BluetoothUtil.getDefaultBluetoothAdapter();
                if (null != mBluetoothAdapter) {
                    mBluetoothAdapter.closeProfileProxy(profile, proxy);
                }
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {

        }
    }

    @Override
    public void onJumpBluetooth() {
        if (isBluetoothCoverShowing()) {
            toJumpOver();
        }
    }

    public BluetoothReceiver bluetoothReceiver;
    /**
     * Polling limit and interval: eight steps of 2000 ms, and the outer message codes 5 and 6 used
     * by the handler.
     */
    private static final int CHECK_TIME_OUT_COUNT = 8;
    private static final long CHECK_STEP = 2000;
    private static final int BLUE_TOOTH_CHECK_TIME_OUT = 5;
    private static final int BLUE_TOOTH_CHECK_STOP = 6;
}
