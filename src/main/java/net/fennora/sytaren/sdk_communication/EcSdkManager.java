/*
 * Acts as the single entry point an app uses to bring the phone-to-car link up, drive it, and tear
 * it down. preInit must run first: it stores the application context and sets up logging and the
 * build config. init then fetches the PXC service, its car-side pair object and the media
 * projection service into public fields, and starts the Wi-Fi Direct helper and the BLE bridge.
 * Most command methods build an ECP_P2C_* object, fill its fields and queue it through
 * mPxcForCar.addSendCmdIfConnected, doing nothing while init has not run. destroy undoes init and
 * clears the isInit flag.
 */
package net.fennora.sytaren.sdk_communication;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.media.projection.MediaProjection;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.bridge.BleBridge;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.RecordCallBack;
import net.fennora.sytaren.common.base.IMediaProjectionListener;
import net.fennora.sytaren.common.base.ImageMixPresenter;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.MediaProjectionKeeper;
import net.fennora.sytaren.common.base.WifiDirectConnectHelper;
import net.fennora.sytaren.common.base.WifiDirectDevice;
import net.fennora.sytaren.common.base.WifiDirectService;
import net.fennora.sytaren.common.control.PhoneControlCarManager;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.ecsocksserver.Socks5Manager;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_INTERRUPT;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_MUSIC_DATA;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_START;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_STOP;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_TALKIE_DATA;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_TTS_DATA;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_VR_DATA;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_CAR_CALLOUT_BY_BLUETOOTH;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_CUSTOM_PROTOCOL;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_INPUT_SELECTION;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_INPUT_START;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_INPUT_TEXT_CHANGE;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_MIRROR_CONTROL;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_STOP_SERVICE;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_VR_STATUS;
import net.fennora.sytaren.utils.ClientVerify;
import net.fennora.sytaren.utils.CodecTypeUtil;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.Protocol;
import net.fennora.sytaren.utils.PxcUtils;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.utils.WifiHotspotUtils;

public class EcSdkManager {
    private static final String TAG = "EcSdkManager";
    /**
     * Set by init and cleared by destroy, so a repeated init or destroy returns false without
     * touching any service.
     */
    public final AtomicBoolean isInit = new AtomicBoolean(false);
    @NonNull
    public final PhoneControlCarManager mPhoneControlCarManager = new PhoneControlCarManager();
    /**
     * Set only by preInit; init throws while it is null, and the command methods pass it into each
     * command constructor.
     */
    public Context mAppContext;
    @Nullable
    public PXCService mPxcService;
    @Nullable
    public PXCForCar mPxcForCar;
    @Nullable
    public MediaProjectService mMediaProjectService;

    /**
     * Created lazily by getInstance; there is no other assignment here.
     */
    public static EcSdkManager sInstance;

    /**
     * Double-checked locking: only the first caller that finds the field null inside the class
     * lock creates the instance.
     */
    public static EcSdkManager getInstance() {
        if (sInstance == null) {
            synchronized (EcSdkManager.class) {
                if (sInstance == null) {
                    sInstance = new EcSdkManager();
                }
            }
        }
        return sInstance;
    }

    @Deprecated
    public static void setPrintLog(boolean isPrintLog) {
        // preInit calls this with Config.enablePrintLog, so the flag set here is replaced on each
        // preInit.
        DebugManager.get().setWriteLog(isPrintLog);
    }

    @NonNull
    public static PhoneControlCarManager getPhoneControlCarManager() {
        return getInstance().mPhoneControlCarManager;
    }

    /**
     * @param application the current app application
     * @deprecated use {@link #preInit(Application, Config)}
     */
    @Deprecated
    public void preInit(@NonNull Application application) {
        // Same as the Config overload with the test channel off, log printing off and mirror
        // projection on, which are the Builder defaults.
        preInit(application, false);
    }

    /**
     * @param application       the current app application
     * @param enableTestChannel true to enable the test channel
     * @deprecated use {@link #preInit(Application, Config)}
     */
    @Deprecated
    public void preInit(@NonNull Application application, boolean enableTestChannel) {
        preInit(application, new Config.Builder()
                .enableTestChannel(enableTestChannel)
                .build());
    }

    /**
     * pre-init the core of sdk
     *
     * @param application the current app application
     * @param config      the sdk config, the default one is used when null
     */
    public final void preInit(@NonNull Application application, @Nullable Config config) {
        // A null config becomes the default Builder result: print log false, test channel false,
        // mirror projection true.
        if (config == null) {
            config = new Config.Builder().build();
        }
        // The application context is kept so later calls and singletons are not tied to an
        // Activity lifetime.
        mAppContext = application.getApplicationContext();
        MainApplication.setInstance(application);
        setPrintLog(config.enablePrintLog);
        // Publishes the config through BuildConfigBridge before the logger is initialised.
        BuildConfigBridge.setConfig(config);
        L.init(application);
        L.setLogLevel(DebugManager.get().getWriteLogLevel());
        // Old log files are deleted on a background thread here, and init deletes them again
        // synchronously.
        CBThreadPoolExecutor.runOnSubThread(L::deleteOldFiles);
        L.e(TAG, "preInit() ->> version:" + getVersion());
    }

    /**
     * start the sdk core work
     *
     * @return true to success
     */
    public boolean init() {
        // Precondition: preInit must have stored the context, or init fails with a
        // RuntimeException.
        if (mAppContext == null) {
            throw new RuntimeException("please invoke preInit before init()");
        }
        // A second init without destroy returns false and keeps the services already fetched.
        if (isInit.get()) {
            return false;
        }
        isInit.set(true);
        // mPxcForCar is taken from this same service instance, so both fields point at one pair
        // object after init.
        mPxcService = PXCService.getInstance(mAppContext);
        mPxcForCar = mPxcService.getPXCForCar();
        mMediaProjectService = MediaProjectService.getInstance();
        WifiDirectConnectHelper.getInstance(mAppContext).init();

        BleBridge.getImpl().init(mAppContext);

        // Runs on the calling thread, unlike the background delete that preInit queued.
        L.deleteOldFiles();
        L.deleteOldSimpleFiles();

        L.e(TAG, "init() ->>");
        return true;
    }

    /**
     * release the core
     *
     * @return true to success
     */
    public boolean destroy() {
        // Calling destroy before init, or twice, returns false and does nothing.
        if (!isInit.get()) {
            return false;
        }
        isInit.set(false);
        if (mPxcService != null) {
            mPxcService.release();
        }
        // The mDNS client is destroyed whether or not init created one, because it is reached
        // through its own singleton.
        MDNSClient.getInstance().destroy();
        if (mMediaProjectService != null) {
            // unsubscribe
            mMediaProjectService.setMediaProjectListener(null);
            mMediaProjectService.releaseSocket();
        }
        // Uses the context stored by preInit, which init required, so the helper lookup matches
        // the one made in init.
        WifiDirectConnectHelper.getInstance(mAppContext).destroy();

        BleBridge.getImpl().destroy();

        return true;
    }

    /**
     * ensure pxc core is ready to listen
     *
     * @param checkWifiEts true to start wifi listener for pxc
     */
    public void startPxcListener(boolean checkWifiEts) {
        L.d(TAG, "startPxcListener() ->> wifiEnable: " + checkWifiEts);
        // Returns at once; the listener start and mDNS setup run on a pool thread, and the outcome
        // is only logged.
        CBThreadPoolExecutor.getThreadPoolExecutor().execute(() -> {
            // False when init has not run, because mPxcService is still null.
            boolean ret = mPxcService != null && mPxcService.startListener(checkWifiEts);
            L.d(TAG, "startPxcListener() ->> ret: " + ret);
            // mdns discover
            if (!checkWifiEts) {
                return;
            }
            MDNSClient.getInstance().init(mAppContext);
            // Discovery is scheduled only when findValidInterface(false) returns at least one
            // interface.
            if (!MDNSClient.findValidInterface(false).isEmpty()) {
                MDNSClient.getInstance().executeDiscoverDelay();
            }
        });
    }

    /**
     * Stops listening and mDNS but leaves isInit set, so startPxcListener can be called again
     * without a new init.
     */
    public void stopPxcListener() {
        if (mPxcService != null) {
            mPxcService.stopListen();
        }
        MDNSClient.getInstance().destroy();
    }

    /**
     * Performs the same call as stopProjectionListener.
     */
    public void stopMirror() {
        if (mMediaProjectService != null) {
            mMediaProjectService.stopAndCloseSocket();
        }
    }

    public void addPxcCallback(@NonNull IPxcCallback callback) {
        // Ignored before init, because mPxcService is null.
        if (mPxcService != null) {
            mPxcService.setPxcCallback(callback);
        }
    }

    public Protocol.ViewAreaConfig getViewAreaConfig() {
        // Returns null before init.
        if (mMediaProjectService != null) {
            return mMediaProjectService.getViewAreaConfig();
        }
        return null;
    }

    //============================WifiDirect=========================================
    public void startP2PBackgroundScan() {
        // These Wi-Fi Direct helpers use mAppContext directly and do not check isInit.
        WifiDirectConnectHelper.getInstance(mAppContext).startBackgroundScan();
    }

    public void stopP2PBackgroundScan() {
        WifiDirectConnectHelper.getInstance(mAppContext).stopBackgroundScan();
    }

    public void tryConnectWifiDirect(WifiDirectDevice device, WifiDirectConnectHelper.OnConnectResultListener listener) {
        WifiDirectConnectHelper.getInstance(mAppContext).connectDevice(device, listener);
    }

    public void tryConnectPxcFromWifiDirect(WifiP2pInfo info, WifiP2pGroup group) {
        // Hands an established Wi-Fi Direct group to the helper so it can open the PXC connection
        // over it.
        WifiDirectConnectHelper.getInstance(mAppContext).connectPxc(info, group);
    }

    //============================ProjectService====================================
    /**
     * ensure projection service is ready to listen
     *
     * @param needWifiEts true to start wifi listener for media projection
     */
    public void startProjectionListener(boolean needWifiEts) {
        L.d(TAG, "startProjectionListener() ->> wifiListener: " + needWifiEts);
        // Same background pattern as startPxcListener but without any mDNS step.
        CBThreadPoolExecutor.getThreadPoolExecutor().execute(() -> {
            boolean ret = mMediaProjectService != null && mMediaProjectService.startListener(needWifiEts);
            L.d(TAG, "startProjectionListener() ->> ret: " + ret);
        });
    }

    public void stopProjectionListener() {
        if (mMediaProjectService != null) {
            mMediaProjectService.stopAndCloseSocket();
        }
    }

    //============================disconnect=========================================
    public void disconnectEc() {
        L.d(TAG, "disconnectEc() ->>");

        // Transport types 0 and 1 take the USB branch below; type 2, for example, takes the
        // wireless branch.
        int type = PXCForCar.getTransportType();

        // any transport other than 0 and 1 is handled as a wireless connection
        if (type != 1 && type != 0) {
            L.ps(TAG, "set auto connect flag false from EcManager.disconnectEc");
            // Turns off wireless auto-connect; clearPairs turns it back on.
            WifiDirectService.mAutoConnect = false;

            // Looked up through PXCService instead of the mPxcForCar field, so this branch does
            // not depend on init having filled that field.
            final PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
            // Client info is read now, but the remote address is read later inside the delayed
            // task.
            final ECP_C2P_CLIENT_INFO info = pxcForCar.getClientInfo();
            // After a 100 ms delay the car's HUID goes into ClientVerify's refuse list and its
            // address into MDNSClient's.
            CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(() -> {
                if (info != null) {
                    ClientVerify.addRefuseList(info.getHUID());
                    // Stays an empty string when the remote address or its host address is null,
                    // and that string is still added to the refuse list.
                    String address = "";
                    InetAddress iff = pxcForCar.getRemoteAddress();

                    if (iff != null && iff.getHostAddress() != null) {
                        address = iff.getHostAddress();
                    }

                    MDNSClient.getInstance().add2RefuseList(address);
                    L.d(TAG, "disconnectEc() add2RefuseList: " + address);
                } else {
                    L.w(TAG, "disconnectEc() clientInfo is null");
                }
                // Sockets close and the pair is released whether or not client info was present.
                L.d(TAG, "close pxc connections");
                MediaProjectService.getInstance().stopAndCloseSocket();
                pxcForCar.release();
            }, 100);

        } else {
            L.ps(TAG, "disconnectEc() by USB");
            PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
            // Over USB the link is not released; the app is moved to the background and a
            // stop-service command is queued if connected.
            pxcForCar.switchEc2Background("disconnectEc by USB");
            pxcForCar.addSendCmdIfConnected(new ECP_P2C_STOP_SERVICE(MainApplication.getInstance()));
        }
    }

    public void clearPairs() {
        // Clears every stored pairing artefact: verify cache, QR result, saved HUIDs, refuse
        // lists, remote address and the supported connect and function settings.
        L.d(TAG, "clearPairs()");
        Application application = MainApplication.getInstance();
        ClientVerify.clearCache();
        WifiDirectConnectHelper.getInstance(application).clearQrResult();
        ClientVerify.removeAllHUIDsFromSP(application);
        ClientVerify.clearRefuseList();
        PxcUtils.clearRemoteAddress();
        SpUtil.removeSupportConnect();
        SpUtil.removeSupportFunction();
        MDNSClient.getInstance().clearRefuseList();
        MDNSClient.getInstance().clearCarExitRefuseList();
        // The latch starts at count 1 and is handed to waitSendStopResponse only while a
        // connection is in progress; this method itself never waits on it.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        if (PXCService.getInstance(application).getPXCForCar().isConnecting()) {
            PxcUtils.waitSendStopResponse(countDownLatch);
        }
        MediaProjectService.getInstance().stopAndCloseSocket();
        Socks5Manager.getInstance().setSupportNetShare(false);
        WifiHotspotUtils.clearApInfo();

        // Restores the auto-connect flag that disconnectEc clears on wireless links.
        WifiDirectService.mAutoConnect = true;
        WifiHotspotUtils.clearApInfo();
    }

    //=============================Mirror============================================
    public void setMediaProjectListener(@Nullable IMediaProjectionListener listener) {
        if (mMediaProjectService != null) {
            // Passing null detaches the listener, as destroy does.
            mMediaProjectService.setMediaProjectListener(listener);
        }
    }


    public void setActivitySize(@NonNull Activity activity) {
        // Goes through MediaProjectService.getInstance, so unlike most methods here it does not
        // depend on init.
        MediaProjectService.getInstance().setActivitySize(activity);
    }

    public void requestSplitScreen() {
        if (mMediaProjectService != null) {
            // Split-screen mode is the same as true mirror turned off.
            mMediaProjectService.setTrueMirror(false);
        }
    }

    public void requestTrueMirror() {
        if (mMediaProjectService != null) {
            mMediaProjectService.setTrueMirror(true);
        }
        // The image-mix presenter is released even when the projection service is null.
        ImageMixPresenter.getInstance().release();
    }

    //=============================Socks5============================================
    public void startNetShare() {
        // Starts the SOCKS server with the current client info from the pair; this path is not
        // gated on init.
        ECP_C2P_CLIENT_INFO clientInfo = PXCService.getInstance(mAppContext).getPXCForCar().getClientInfo();
        Socks5Manager.getInstance().startSocksServer(clientInfo);
    }

    public void dialPhoneNumberByCar(String number, String name) {
        // The call is queued only if the pair reports a connection, and the result is ignored.
        PXCBasePair pairHandler = PXCService.getInstance(mAppContext).getPXCForCar();
        ECP_P2C_CAR_CALLOUT_BY_BLUETOOTH cmd = new ECP_P2C_CAR_CALLOUT_BY_BLUETOOTH(mAppContext);
        cmd.setName(name);
        cmd.setNumber(number);
        pairHandler.addSendCmdIfConnected(cmd);
    }

    public void sendCurrentStateToCar() {
        if (mMediaProjectService != null) {
            // Resends the projection state using whatever true-mirror mode is current.
            sendCurrentStateToCar(mMediaProjectService.isTrueMirror());
        }
    }

    public void sendCurrentStateToCar(boolean isTrueMirror) {
        if (mMediaProjectService != null) {
            mMediaProjectService.sendCurrentStateToCar(isTrueMirror);
        }
    }

    public void sendCurrentStateToCarBySelf(boolean isTrueMirror, boolean isMain) {
        if (mMediaProjectService != null) {
            // Forwards the mode together with the isMain flag; does nothing before init.
            mMediaProjectService.sendCurrentStateToCarBySelf(isTrueMirror, isMain);
        }
    }

    public void switchCarDesktop() {
        if (mPxcForCar != null) {
            // These three switches pass "pipe sdk" as the reason text and do nothing before init.
            mPxcForCar.switchEc2MainPage("pipe sdk");
        }
    }

    public void switchCarBackground() {
        if (mPxcForCar != null) {
            mPxcForCar.switchEc2Background("pipe sdk");
        }
    }

    public void switchCarForeground() {
        if (mPxcForCar != null) {
            mPxcForCar.switchEc2Front("pipe sdk");
        }
    }

    public boolean isTrueMirror() {
        // False before init, whatever mode was last requested.
        return mMediaProjectService != null && mMediaProjectService.isTrueMirror();
    }

    public void startAudio(ECP_AUDIO_TYPE type, int rate, int channel, int audioFormat) {
        L.i(TAG, "type:" + type + ",rate:" + rate + ",channel:" + channel + ",audioFormat:" + audioFormat);
        // The minimum AudioTrack buffer in bytes for these parameters, or a negative error code
        // for unsupported ones, is sent unchanged as the buffer size.
        int buffSize = AudioTrack.getMinBufferSize(rate, channel, audioFormat);
        ECP_P2C_AUDIO_START cmd = new ECP_P2C_AUDIO_START(mAppContext);
        cmd.setAudioType(type);
        cmd.setSampleRateInHz(rate);
        cmd.setChannelCnt(channel);
        cmd.setAudioFormat(audioFormat);
        cmd.setBufferSize(buffSize);
        if (mPxcForCar != null) {
            mPxcForCar.addSendCmdIfConnected(cmd);
        }
    }

    public void processAudio(ECP_AUDIO_TYPE type, byte[] data, int length) {
        // Only TTS, VR, music and IM types map to a command; any other type leaves processor null
        // and nothing is sent.
        SendCmdProcessor processor = null;
        if (type == ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_TTS) {
            ECP_P2C_AUDIO_TTS_DATA ttsData = new ECP_P2C_AUDIO_TTS_DATA(mAppContext);
            ttsData.setAudioData(data, length);
            processor = ttsData;
        } else if (type == ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_VR) {
            ECP_P2C_AUDIO_VR_DATA vrData = new ECP_P2C_AUDIO_VR_DATA(mAppContext);
            vrData.setAudioData(data, length);
            processor = vrData;
        } else if (type == ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_MUSIC) {
            ECP_P2C_AUDIO_MUSIC_DATA musicData = new ECP_P2C_AUDIO_MUSIC_DATA(mAppContext);
            // The music command takes an explicit offset of 0, so data is read from its start up
            // to length.
            musicData.setAudioData(data, 0, length);
            processor = musicData;
        } else if (type == ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_IM) {
            ECP_P2C_AUDIO_TALKIE_DATA talkieData = new ECP_P2C_AUDIO_TALKIE_DATA(mAppContext);
            // The talkie command appends the data with addAudioData rather than setting it.
            talkieData.addAudioData(data, length);
            processor = talkieData;
        }
        if (processor != null) {
            if (mPxcForCar != null) {
                mPxcForCar.addSendCmdIfConnected(processor);
            }
        }
    }

    public void stopAudio(ECP_AUDIO_TYPE type) {
        L.i(TAG, "stop play");
        // Tells the car to stop the given audio type; it is dropped when not initialised or not
        // connected.
        ECP_P2C_AUDIO_STOP cmd = new ECP_P2C_AUDIO_STOP(mAppContext);
        cmd.setAudioType(type);
        if (mPxcForCar != null) {
            mPxcForCar.addSendCmdIfConnected(cmd);
        }
    }

    /**
     * Inform the car to interrupt the audio output.
     *
     * @param type pipe audio type
     */
    public void interruptAudio(ECP_AUDIO_TYPE type) {
        L.i(TAG, "interrupt play");
        // The type goes into the constructor here, unlike the setter style of the other audio
        // commands.
        ECP_P2C_AUDIO_INTERRUPT cmd = new ECP_P2C_AUDIO_INTERRUPT(mAppContext, type);
        if (mPxcForCar != null) {
            mPxcForCar.addSendCmdIfConnected(cmd);
        }
    }

    /**
     * Inform the car that Phone VR has started or stopped.
     *
     * @param source the source of the VR status
     * @param enable true to start
     */
    public void sendVRStatus(ECP_P2C_VR_STATUS.VR_STATUS_SOURCE source, boolean enable) {
        // Source and on/off status travel in one command.
        ECP_P2C_VR_STATUS cmd = new ECP_P2C_VR_STATUS(mAppContext);
        cmd.setSource(source);
        cmd.setStatus(enable);
        if (mPxcForCar != null) {
            mPxcForCar.addSendCmdIfConnected(cmd);
        }
    }

    /**
     * @param type    the type of soft input
     * @param options the options of soft input
     * @param maxLen  max len
     */
    public void registerSoftInput(int type, int options, int maxLen, int maxLine, int minLine, String rawText) {
        // Note that maxLine comes before minLine in the parameter list, and rawText pre-fills the
        // car-side input.
        ECP_P2C_INPUT_START cmd = new ECP_P2C_INPUT_START(mAppContext);
        cmd.setImeOptions(options);
        cmd.setInputType(type);
        cmd.setMaxLength(maxLen);
        cmd.setMinLines(minLine);
        cmd.setMaxLines(maxLine);
        cmd.setRawText(rawText);
        if (mPxcForCar != null) {
            mPxcForCar.addSendCmdIfConnected(cmd);
        }
    }

    /**
     * Sync the input text if the source of input change
     *
     * @param text the current input text
     */
    public void syncInputText(final String text) {
        // Sends the full current text each time, not a difference.
        ECP_P2C_INPUT_TEXT_CHANGE cmd = new ECP_P2C_INPUT_TEXT_CHANGE(mAppContext);
        cmd.setText(text);
        if (mPxcForCar != null) {
            mPxcForCar.addSendCmdIfConnected(cmd);
        }
    }

    public void syncSelection(int selectionStart, int selectionEnd) {
        // Selection start and end go as separate fields; setmStop carries the end index.
        ECP_P2C_INPUT_SELECTION cmd = new ECP_P2C_INPUT_SELECTION(mAppContext);
        cmd.setStart(selectionStart);
        cmd.setmStop(selectionEnd);
        if (mPxcForCar != null) {
            mPxcForCar.addSendCmdIfConnected(cmd);
        }
    }

    /**
     * Returns the queue result, so false means not initialised or not queued.
     */
    public boolean sendCmd(SendCmdProcessor cmd) {
        boolean ret = false;
        if (mPxcForCar != null) {
            ret = mPxcForCar.addSendCmdIfConnected(cmd);
        }
        return ret;
    }

    /**
     * False before init, otherwise what the connected car reported.
     */
    public boolean isSupportCarMic() {
        boolean ret = false;
        if (mPxcForCar != null) {
            ret = mPxcForCar.isSupportMic();
        }
        return ret;
    }

    public boolean supportQrConnect() {
        // Static check on PXCForCar, usable without init.
        return PXCForCar.supportQrConnect();
    }

    public void sendAcquireBtA2dpCommand(String from, boolean result) {
        if (mPxcForCar != null) {
            // Forwards the caller tag and result to the pair; does nothing before init.
            mPxcForCar.sendAcquireBtA2dpCommand(from, result);
        }
    }

    public void setCarMicRecordCallBack(RecordCallBack callBack) {
        if (mPxcForCar != null) {
            mPxcForCar.setCarMicRecordCallBack(callBack);
        }
    }

    public void startCarMICRecord() {
        if (mPxcForCar != null) {
            // Starts car-mic recording with flag true on the pair; the callback set above receives
            // the data.
            mPxcForCar.startCarMICRecord(true);
        }
    }

    public void startCarMICRecord(int sampleRate, int channelCount, int audioFormat) {
        if (mPxcForCar != null) {
            // This overload passes explicit sample rate, channel count and format.
            mPxcForCar.startCarMICRecord(sampleRate, channelCount, audioFormat);
        }
    }

    public void stopCarMICRecord() {
        if (mPxcForCar != null) {
            // Stops recording with flag false on the pair.
            mPxcForCar.stopCarMICRecord(false);
        }
    }

    public boolean sendCustomData(int subCmd, byte[] customData, long timeout, IOnCustomDataResponse callBack) throws Exception {
        // Returns false without sending before init; exceptions from the handler propagate to the
        // caller.
        boolean ret = false;
        if (mPxcForCar != null) {
            ECP_P2C_CUSTOM_PROTOCOL wrapper = new ECP_P2C_CUSTOM_PROTOCOL(mAppContext, customData);
            wrapper.setSubCmd(subCmd);
            ret = mPxcForCar.getCustomProtocolHandler().sendCustomData(wrapper, timeout, callBack);
        }
        return ret;
    }

    public boolean replayCustomData(byte[] data, int subCmd, int requestSeqId) throws Exception {
        boolean ret = false;
        if (mPxcForCar != null) {
            // Replies use the request sub-command plus one, so a request with sub-command 4 is
            // answered as 5, tied to requestSeqId.
            ret = mPxcForCar.getCustomProtocolHandler().replayCustomData(mAppContext, data, subCmd + 1, requestSeqId);
        }
        return ret;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        // Stores the projection in the MediaProjectionKeeper singleton for other components.
        MediaProjectionKeeper.get().setMediaProjection(mediaProjection);
    }

    public boolean isImageMixShowing() {
        // Reads the presenter singleton directly, independent of init.
        return ImageMixPresenter.getInstance().isImageMixShowing();
    }

    public void releaseImageMix() {
        ImageMixPresenter.getInstance().release();
    }

    public void startImageMix(Rect displayRect, ImageMixPresenter.OnMediaProjectionListener listener) {
        // Display rect and the upper-layer flag are set before the projection starts, so it starts
        // with them.
        ImageMixPresenter.getInstance().setDisplayRect(displayRect);
        ImageMixPresenter.getInstance().setImageShowUpper(true);
        ImageMixPresenter.getInstance().startMediaProjection(listener);
    }

    public boolean isUseSoftCodec() {
        // Reports the inverse of the hard-codec setting; setUseSoftCodec(true) stores hard-coded
        // false, so this then returns true.
        return !CodecTypeUtil.isHardCoded(mAppContext);
    }

    public void setUseSoftCodec(boolean isSoftCodec) {
        CodecTypeUtil.setHardCoded(mAppContext, !isSoftCodec);
    }

    /**
     * 是否触发车机镜像功能
     *
     * @param isOn 是否开启镜像功能
     */
    public void triggerMirror(boolean isOn) {
        // The mirror command is sent only when the car supports phone-controlled mirroring;
        // control 1 means on and 0 means off.
        boolean isSupportPhoneControlMirror = mPxcForCar != null && mPxcForCar.isSupportPhoneControlMirror();
        L.d(TAG, "triggerMirror() ->> isOn: " + isOn + ", isSupportPhoneControlMirror ->> " + isSupportPhoneControlMirror);
        if (isSupportPhoneControlMirror) {
            ECP_P2C_MIRROR_CONTROL mirror = new ECP_P2C_MIRROR_CONTROL(mAppContext);
            mirror.setControl(isOn ? 1 : 0);
            sendCmd(mirror);
        }
    }

    @NonNull
    public static String getVersion() {
        // Fixed version string, also written to the log by preInit.
        return "5.1.200";
    }

    /**
     * Immutable settings object; the private constructor means instances come only from
     * Builder.build.
     */
    public static class Config {
        public final boolean enablePrintLog;
        public final boolean enableTestChannel;
        public final boolean enableMirrorProjection;

        /**
         * Called only by Builder.build, which passes its current field values.
         */
        private Config(boolean enablePrintLog, boolean enableTestChannel, boolean enableMirrorProjection) {
            this.enablePrintLog = enablePrintLog;
            this.enableTestChannel = enableTestChannel;
            this.enableMirrorProjection = enableMirrorProjection;
        }

        public static class Builder {
            /**
             * Builder defaults: log printing off, test channel off, mirror projection on.
             */
            public boolean enablePrintLog = false;
            public boolean enableTestChannel = false;
            public boolean enableMirrorProjection = true;

            /**
             * @param enable true to enable the log
             */
            public final Builder enablePrintLog(boolean enable) {
                enablePrintLog = enable;
                return this;
            }

            /**
             * @param enable true to enable the test channel
             */
            public final Builder enableTestChannel(boolean enable) {
                enableTestChannel = enable;
                return this;
            }

            /**
             * @param enable true to enable the mirror projection
             */
            public final Builder enableMirrorProjection(boolean enable) {
                enableMirrorProjection = enable;
                return this;
            }

            /**
             * Copies the current primitive values, so changing the builder afterwards leaves an
             * already built Config unchanged.
             */
            public final Config build() {
                return new Config(enablePrintLog, enableTestChannel, enableMirrorProjection);
            }
        }
    }
}
