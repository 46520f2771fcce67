package net.fennora.sytaren.ec;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mideto.group.GroupManager;
import com.mideto.group.GroupOption;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.HomeBaseActivity;
import net.fennora.sytaren.AppStackChecker;
import net.fennora.sytaren.TalkSdkBrige;
import net.fennora.sytaren.ThirdAppService;
import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.bridge.VoiceBridge;
import net.fennora.sytaren.common.base.ImDispatcher;
import net.fennora.sytaren.NiLockFloatManager;
import net.fennora.sytaren.navi.map_license.MapLicenseManager;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MultifunctionKeyThread;
import net.fennora.sytaren.common.base.mirror.MirrorBasePresentation;
import net.fennora.sytaren.common.base.mirror.VirtualScreenRootManager;
import net.fennora.sytaren.common.base.mirror.VirtualScreenRootView;
import net.fennora.sytaren.common.bluetoothpair.BluetoothAutoLinkHelper;
import net.fennora.sytaren.common.bluetoothpair.EcBlueToothDevice;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.common.utils.CheckFrontAppUtils;
import net.fennora.sytaren.ec.bluetooth.BluetoothConnectManager;
import net.fennora.sytaren.ec.bluetooth.IBluetoothConnectManager;
import net.fennora.sytaren.ec.music.IMusicControlManager;
import net.fennora.sytaren.ec.music.MusicControlManager;
import net.fennora.sytaren.ecsdk.AMapWeatherQuery;
import net.fennora.sytaren.ecsdk.SDKDispatcher;
import net.fennora.sytaren.sdk.ECSDKService;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CAR_ROUND_SCREEN_MIRROR_POS;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CUSTOM_PROTOCOL;
import net.fennora.sytaren.sdk_communication.CarAudioPlayEndDispatcher;
import net.fennora.sytaren.sdk_communication.ECP_AUDIO_TYPE;
import net.fennora.sytaren.sdk_communication.EcSdkManager;
import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.MultifunctionKey;
import net.fennora.sytaren.sdk_communication.mcu.C2P.MCU_C2P_CLIENT_INFO;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.utils.BacKMirrorTools;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.LogUtil;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.PermissionRequestManager;
import net.fennora.sytaren.utils.SystemNotifyManager;

import org.json.JSONObject;

import net.fennora.custom.home.utils.CustomHomeViewFactory;
import net.fennora.sytaren.baidumap.BMapDataController;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.mirror.custom.WidgetMapBig;
import net.fennora.sytaren.mirror.custom.WidgetMapHud;
import net.fennora.sytaren.mirror.custom.WidgetMapInfo;
import net.fennora.sytaren.mirror.custom.WidgetMapSmall;
import net.fennora.sytaren.mirror.custom.WidgetMirror;
import net.fennora.sytaren.mirror.custom.WidgetWeather;
import net.fennora.sytaren.navi.location.LocationProviderProxy;
import net.fennora.sytaren.navi.model.LocationInfo;
import net.fennora.sytaren.navi.presenter.NaviDataManager;
import net.fennora.sytaren.navi.state.NavigationPage;
import net.fennora.sytaren.navi.state.NavigationStopType;
import net.fennora.sytaren.utils.Config;
import net.sytaren.engine.map.MapManager;

/**
 * The SDK's front for the host app: the host hands over its Application and its SDK key
 * (attachBaseContext, preInit), switches the logs, and tears the SDK down with onDestroy. The
 * phone home starts the car link with init; from then on this takes the car's events
 * (IPxcCallback) and hands them to the program's parts.
 */
public class EcManager implements IPxcCallback {

    private static final String TAG = "EcManager";
    private static final EcManager INSTANCE = new EcManager();
    private static volatile IBluetoothConnectManager sBluetoothConnectManager;
    private static volatile IMusicControlManager sMusicControlManager;
    private static final EcSettings SETTINGS = new EcSettings();

    private static final EcGroups GROUPS = new EcGroups();

    private boolean printLog;
    @Nullable
    private EcGroupCallback ecGroupCallback;

    /** What the riding-group pages ask the host for. */
    public interface EcGroupCallback {
        /** The group server wants the user to log in again. */
        void needLoginResponseCallBack(int code, String message);
    }

    /** The riding-group SDK of the host app. */
    public static class EcGroups {
        private volatile boolean initGroup;

        /** Points the group SDK at its server; the group pages work from then on. */
        public void init(@NonNull GroupOption option) {
            GroupManager.INSTANCE.setOption(option);
            ImDispatcher.get().registeImCallback(TalkSdkBrige.get());
            initGroup = true;
        }

        public boolean isInitGroup() {
            return initGroup;
        }
    }

    public static EcGroups getEcGroups() {
        return GROUPS;
    }

    @Nullable
    public EcGroupCallback getEcGroupCallback() {
        return ecGroupCallback;
    }

    /** The host's answer to the group pages' asks. */
    public void setEcGroupCallback(@Nullable EcGroupCallback callback) {
        ecGroupCallback = callback;
    }

    public static EcManager getManager() {
        return INSTANCE;
    }

    public static IBluetoothConnectManager getBluetoothConnectManager() {
        if (sBluetoothConnectManager == null) {
            synchronized (EcManager.class) {
                if (sBluetoothConnectManager == null) {
                    sBluetoothConnectManager = new BluetoothConnectManager();
                }
            }
        }
        return sBluetoothConnectManager;
    }

    /** The music the car link controls, for the host's music card. */
    public static IMusicControlManager getMusicControlManager() {
        if (sMusicControlManager == null) {
            synchronized (EcManager.class) {
                if (sMusicControlManager == null) {
                    sMusicControlManager = new MusicControlManager();
                }
            }
        }
        return sMusicControlManager;
    }

    public static EcSettings getEcSettings() {
        return SETTINGS;
    }

    /** Makes the host's Application the program's one, before anything reads it. */
    public void attachBaseContext(@NonNull Application application) {
        MainApplication.setInstance(application);
    }

    /** Sets up the SDK core and loads the config stored for the SDK key. */
    public void preInit(@NonNull Application application, @NonNull String sdkKey) {
        EcSdkManager.getInstance().preInit(application, new EcSdkManager.Config.Builder()
                .enablePrintLog(printLog)
                .build());
        ActivityStackManager.getInstance().onCreate(application);
        SDKDispatcher.getDispatcher().preInit(sdkKey);
        CustomHomeViewFactory.INSTANCE.registerWidget(WidgetWeather.class);
        CustomHomeViewFactory.INSTANCE.registerWidget(WidgetMapSmall.class);
        CustomHomeViewFactory.INSTANCE.registerWidget(WidgetMapInfo.class);
        CustomHomeViewFactory.INSTANCE.registerWidget(WidgetMapHud.class);
        CustomHomeViewFactory.INSTANCE.registerWidget(WidgetMirror.class);
        CustomHomeViewFactory.INSTANCE.registerWidget(WidgetMapBig.class);
        L.d(TAG, "preInit()");
    }

    /** Writes the log files at every level (true) or errors only. */
    public void setPrintLog(boolean print) {
        printLog = print;
        EcSdkManager.setPrintLog(print);
        L.setLogLevel(DebugManager.get().getWriteLogLevel());
    }

    /** The car-link protocol log. */
    public void setPrintPxsjLog(boolean print) {
        LogUtil.enableLog(print);
    }

    /**
     * Starts the car link (after preInit): the SDK core, this as the car's listener, the car link
     * listener with discovery, the keep-alive notification service, the app stack checker, the
     * third-party app service, the Bluetooth pairing and the music control.
     * False when it already runs.
     */
    public boolean init() {
        if (!EcSdkManager.getInstance().init()) {
            return false;
        }
        EcSdkManager.getInstance().addPxcCallback(this);
        EcSdkManager.getInstance().startPxcListener(true);
        EcSdkManager.getInstance().startProjectionListener(true);
        SystemNotifyManager.getInstance().init();
        AppStackChecker.getInstance().init();
        ECSDKService.getInstance().init(new ThirdAppService(MainApplication.getInstance()));
        BluetoothAutoLinkHelper.getInstance().init();
        LocationProviderProxy.get().init(MainApplication.getInstance());
        NaviDataManager.get().init(MainApplication.getInstance(), KeyConfig.get().supportNaviMode());
        MapManager.get().initMapSdk(false, false);
        BMapDataController.get().init();
        getMusicControlManager().init();
        getEcGroups().init(new GroupOption(MainApplication.getInstance(), Config.get().getEnvironment().getUrlTalkieApi(), "", java.util.Objects.toString(KeyConfig.sdkConfig().getTalkieProject(), ""), com.mideto.group.geohash.util.LonlatConver.GCJ02));
        L.d(TAG, "init()");
        return true;
    }

    /** Stops the car link and its services. */
    public void onDestroy() {
        L.d(TAG, "onDestroy()");
        getMusicControlManager().destroy();
        EcSdkManager.getInstance().stopPxcListener();
        EcSdkManager.getInstance().destroy();
        BluetoothAutoLinkHelper.getInstance().destroy();
        AppStackChecker.getInstance().destroy();
        BMapDataController.get().destroy();
    }

    // ============================== the car's events ==============================

    /** The car screen shown now, if any. */
    @Nullable
    private static VirtualScreenRootView carRoot() {
        MirrorBasePresentation presentation = ActivityBridge.getImpl().getPresentation();
        return presentation == null ? null : VirtualScreenRootManager.get().getVirtualScreenRootView(presentation.getDisplayId());
    }

    /** The car asks for one of the pages (music, navigation, phone...). */
    @Override
    public void openPage(int pageId) {
        L.d(TAG, "openPage " + pageId);
        CBThreadPoolExecutor.runOnMainThread(() -> {
            VirtualScreenRootView root = carRoot();
            if (root != null) {
                root.onExecuteAppPage(pageId, -1);
            }
        });
    }

    @Override
    public void onReceiveSwitchToAppPage(int appId, int pageId) {
        openPage(pageId);
    }

    @Override
    public void onReceiveSwitchToMainPage() {
        CBThreadPoolExecutor.runOnMainThread(() -> {
            VirtualScreenRootView root = carRoot();
            if (root != null) {
                root.onCarHomePressed();
            }
        });
    }

    @Override
    public void onPxcForCarConnectChanged(boolean isBind) {
        L.d(TAG, "onPxcForCarConnectChanged " + isBind);
        BluetoothAutoLinkHelper helper = BluetoothAutoLinkHelper.getInstance();
        helper.onPxcStatusChange(isBind);
        if (!isBind) {
            helper.onEcDisconnected();
        }
        PermissionRequestManager.getManager().onPxcConnectStateChanged(isBind);
        toHomes(home -> home.onPXCConnectStateChange(isBind));
        // The app's front/back and screen checks run while a car is connected.
        if (isBind) {
            AppStackChecker.getInstance().start();
        } else {
            AppStackChecker.getInstance().stop();
        }
    }

    /** The car told what it is: speech follows its wake-up abilities, the pairing goes on. */
    @Override
    public void onReceiveClientInfoEnd(@NonNull ECP_C2P_CLIENT_INFO info) {
        EngineManager.getSupportSettings().refreshSupportSpeechWakeup(info);
        EngineManager.getSupportSettings().refreshSupportGlobalMVW(info);
        BluetoothAutoLinkHelper.getInstance().onReceiveClientInfo();
        toHomes(home -> home.onReceiveClientInfo(info));
        NiLockFloatManager.get().onRefreshLayoutVisibility();
        MapLicenseManager.getManager().onReceiveClientInfoEnd(info.getChannel(), info.getHUID());
    }

    /** The car's Bluetooth, for pairing the phone with it. */
    @Override
    public void onReceiveBluetoothInfo(@Nullable String address, @Nullable String name, @Nullable String pin) {
        EcBlueToothDevice device = new EcBlueToothDevice();
        device.setMac(address);
        device.setName(name);
        device.setPin(pin);
        BluetoothAutoLinkHelper.getInstance().setClientBlueToothInfo(device);
    }

    @Override
    public void onReceiveInputTextChange(String text) {
        BacKMirrorTools.Companion.onInputTextChange(text);
    }

    @Override
    public void onReceiveInputTextAction(int action, int enterKeyType) {
        BacKMirrorTools.Companion.onInputTextAction(action, enterKeyType);
    }

    @Override
    public void onReceiveInputSelection(int selectionStart, int selectionEnd) {
        BacKMirrorTools.Companion.onInputSelection(selectionStart, selectionEnd);
    }

    @Override
    public boolean onReceiveCheckNetwork() {
        return NetUtils.isOpenNetWork(MainApplication.getInstance());
    }

    @Override
    public boolean onReceiveCheckAppNetworkingCapability() {
        return NetUtils.isOpenNetWork(MainApplication.getInstance());
    }

    /** The car asks to speak a text. */
    @Override
    public void onPxcForCarReceiveTTS(String text, int type) {
        VoiceBridge.getImpl().tts(type, text);
    }

    @Override
    public void onReceiveStopVR() {
        VoiceBridge.getImpl().dismissSpeechDialog();
    }

    /** The car asks the phone app to the front. */
    @Override
    public void onReceiveSwitchFront() {
        CheckFrontAppUtils.moveToFront(MainApplication.getInstance());
    }

    @Override
    public int onReceiveClientInfo(@NonNull ECP_C2P_CLIENT_INFO info) {
        info.reply();
        return 0;
    }

    @Override
    public int onReceiveClientInfo(@NonNull MCU_C2P_CLIENT_INFO info) {
        info.reply();
        return 0;
    }

    @Override
    public boolean isMdnsConnectReady() {
        return true;
    }

    @Nullable
    @Override
    public Map<String, Object> onReceiveQueryGps() {
        LocationInfo fix = LocationProviderProxy.get().getCurrentLocation();
        if (fix == null) {
            return null;
        }
        Map<String, Object> gps = new HashMap<>();
        gps.put("status", true);
        gps.put("latitude", String.valueOf(fix.latitude));
        gps.put("longitude", String.valueOf(fix.longitude));
        gps.put("altitude", String.valueOf(LocationProviderProxy.get().getNearestAltitude()));
        gps.put("speed", String.valueOf(fix.speed));
        gps.put("course", String.valueOf(fix.angle));
        gps.put("time", String.valueOf(fix.time));
        return gps;
    }

    // The car's other events have no part of the program that takes them: they are logged.

    private static void log(String event) {
        L.d(TAG, "car event: " + event);
    }

    @Override
    public void onReceiveCarSupportCmds(@NonNull JSONObject object) {
        log("supportCmds");
    }

    @Override
    public void onClientInfoConnectionDisconnect() {
        log("clientInfoConnectionDisconnect");
        NiLockFloatManager.get().onPxcDisconnected();
    }

    @Override
    public void onReceiveUploadCarTheme(int themeMode) {
        log("uploadCarTheme " + themeMode);
    }

    @Override
    public void onReceiveStartOtaFtpService(@NonNull String addr, @NonNull String userName, int port, int mode) {
        log("startOtaFtpService");
    }

    @Override
    public void onReceiveStopService() {
        EcSdkManager.getInstance().disconnectEc();
    }

    @Override
    public void onReceiveUpdatePage(@NonNull int[] pages) {
        log("updatePage");
    }

    @Override
    public void onReceiveInstallPage(@NonNull int[] pages) {
        log("installPage");
    }

    @Override
    public void onReceiveUnInstallPage(@NonNull int[] pages) {
        log("unInstallPage");
    }

    @Override
    public void onCustomDataReceive(ECP_C2P_CUSTOM_PROTOCOL customProtocol) {
        log("customData");
    }

    @Override
    public void onReceiveFtpSpeed(int shareSpeed, int appSpeed) {
        log("ftpSpeed");
    }

    @Override
    public void onReceiveDisableDownloadPhoneHud() {
        log("disableDownloadPhoneHud");
    }

    @Override
    public void onReceiveEnabledDownloadPhoneHud(boolean iconFlg, boolean coordsFlg, boolean unitFlg) {
        log("enabledDownloadPhoneHud");
    }

    @Override
    public void onReceiveDisableDownloadPhoneAudio() {
        log("disableDownloadPhoneAudio");
    }

    @Override
    public void onReceiveEnabledDownloadPhoneAudio(boolean musicFlg, boolean phoneFlg, boolean navFlg, boolean ttsFlg, boolean adasFlg) {
        log("enabledDownloadPhoneAudio");
    }

    @Override
    public void onReceiveHudIconMax(int maxSend) {
        log("hudIconMax " + maxSend);
    }

    @Override
    public void onReceiveStopNavigation() {
        CBThreadPoolExecutor.runOnMainThread(
                () -> NaviDataManager.get().stopNavigation(NavigationPage.PXC_STOP, NavigationStopType.PXC));
    }

    @Override
    public void onPxcCloseByQueueTooBig() {
        log("closeByQueueTooBig");
    }

    @Override
    public void onPxcQueueTooBig() {
        log("queueTooBig");
    }

    @Override
    public void onReceiveCarVehicleInfo(String vehicleJson) {
        log("vehicleInfo");
    }

    @Override
    public void onPxcForRvConnectChanged(boolean isBind) {
        log("rvConnectChanged " + isBind);
    }

    @Override
    public void onReceiveUploadGpsInfo() {
        log("uploadGpsInfo");
    }

    @Override
    public void onReceiveUploadNetLinkInfo(boolean isLinked, int linkType) {
        log("netLinkInfo " + isLinked);
    }

    @Override
    public void onReceiveDownloadFromRemote(JSONObject json) {
        log("downloadFromRemote");
    }

    @Override
    public void onReceiveStatistics(@Nullable String eventId, @Nullable String log) {
        log("statistics " + eventId);
    }

    @Override
    public void onReceiveCarInfo(@NonNull JSONObject carInfo) {
        log("carInfo");
    }

    @Override
    public void onReceiveBluetoothConnected(@Nullable String isConnectHfp, @Nullable String isConnectA2dp, @Nullable String isConnectAvrcp, @Nullable String service) {
        log("bluetoothConnected hfp=" + isConnectHfp + " a2dp=" + isConnectA2dp);
    }

    @Override
    public void onReceiveControlCommand() {
        log("controlCommand");
    }

    @Override
    public void onMdnsFindEntry() {
        log("mdnsFindEntry");
    }

    @Override
    public void onReceiveNotifyOtaFtpFile(@NonNull JSONObject object) {
        log("otaFtpFile");
    }

    @Override
    public void onReceiveNotifyOtaFtpFileDownload(@NonNull JSONObject object) {
        log("otaFtpFileDownload");
    }

    @Override
    public void onMCUStartOTA(List<JSONObject> object, int splitSize, int time) {
        log("mcuStartOta");
    }

    @Override
    public void setAllowMirror(boolean isAllow) {
        log("allowMirror " + isAllow);
    }

    @Override
    public void onDeviceNotSupport5G() {
        log("deviceNotSupport5G");
    }

    @Override
    public void onNotSupport5G() {
        log("notSupport5G");
    }

    @Override
    public void exitVM() {
        log("exitVM");
    }

    @Override
    public void onReceiveGetPageIcon(int[] iconArr) {
        log("getPageIcon");
    }

    @Override
    public void onReceiveGetPageList() {
        log("getPageList");
        net.fennora.sytaren.ecsdk.DisplayService.sendPageList(MainApplication.getInstance());
    }

    @Override
    public void onVmReceiveGetPageIcon(int[] iconArr) {
        log("vmGetPageIcon");
    }

    @Override
    public void onVmReceiveGetPageList() {
        log("vmGetPageList");
    }

    @Override
    public void onReceiveRoundScreenPos(@NonNull ECP_C2P_CAR_ROUND_SCREEN_MIRROR_POS.RoundScreenPos pos) {
        log("roundScreenPos");
    }

    @Override
    public void onActivateResultCode(String code) {
        log("activateResult " + code);
    }

    @Override
    public void getDriveMode() {
        log("getDriveMode");
    }

    @Override
    public void onReceiveRvInfo(int width, int height) {
        log("rvInfo");
    }

    @Override
    public void onReceiveRvMirrorStart(int width, int height) {
        log("rvMirrorStart");
    }

    @Override
    public void onReceiveRvMirrorStop() {
        log("rvMirrorStop");
    }

    @Override
    public void onRVSetMirrorStateOn(int width, int height) {
        log("rvMirrorStateOn");
    }

    @Override
    public void onRVSetMirrorStateOff() {
        log("rvMirrorStateOff");
    }

    @Override
    public void onReceiveRvScreenTouch(short x, short y, short z, short t, short v) {
        log("rvScreenTouch");
    }

    @Override
    public void onReceiveSendBtnEventToPhone(int keyCode, int eventType) {
        log("btnEvent " + keyCode);
        MultifunctionKey key = new MultifunctionKey();
        key.setKeyType(keyCode);
        key.setAction(eventType);
        MultifunctionKeyThread thread = MultifunctionKeyThread.getInstance();
        thread.start();
        thread.addKey(key);
    }

    @Override
    public void onReceiveAudioPlayEnd(@NonNull ECP_AUDIO_TYPE type) {
        // a type the car names that the phone does not know arrives as null
        if (type != null) {
            CarAudioPlayEndDispatcher.get().dispatchAudioPlayEnd(type);
        }
    }

    @Override
    public void onReceiveQueryVrTips() {
        log("queryVrTips");
    }

    @Override
    public void onReceiveSimilarSoundingWords(String text) {
        log("similarSoundingWords");
    }

    @Override
    public void onReceiveQueryWeather() {
        log("queryWeather");
        new AMapWeatherQuery(MainApplication.getInstance()).queryWeather2();
    }

    @Override
    public void getUserInfo() {
        log("getUserInfo");
    }

    @Override
    public void installApk(String path) {
        log("installApk");
    }

    @Override
    public void onReceiveNotifyRunningLog(String log) {
        log("runningLog");
    }

    @Override
    public void onVerifyFlavorFailure(String userId, int errorCode) {
        log("verifyFlavorFailure " + errorCode);
    }

    @Override
    public void onReceiveCarInfoNightMode(@Nullable Boolean modeType) {
        log("nightMode " + modeType);
    }

    @Override
    public void onReceiveMCUCheckOTA(@NonNull List<JSONObject> object) {
        log("mcuCheckOta");
    }

    @Override
    public void onReceiveNotifyBleHidStatus(int status) {
        log("bleHidStatus " + status);
    }

    @Override
    public void onStartMicRecordSucceed() {
        log("startMicRecordSucceed");
    }

    @Override
    public void onReceiveOpenAndroidAppVirtualMachine(int openModeType, int closeTaskId) {
        log("openAndroidAppVirtualMachine");
    }

    @Override
    public void onReceiveClosePage(int pageId, int dispType, int dispOrientation) {
        log("closePage " + pageId);
    }

    /** Hands a car or projection event to the phone homes that are open, on the main thread. */
    public static void toHomes(@NonNull java.util.function.Consumer<HomeBaseActivity> event) {
        CBThreadPoolExecutor.runOnMainThread(() -> {
            for (android.app.Activity activity : ActivityStackManager.getInstance().mActivityRemainStack) {
                if (activity instanceof HomeBaseActivity) {
                    event.accept((HomeBaseActivity) activity);
                }
            }
        });
    }
}
