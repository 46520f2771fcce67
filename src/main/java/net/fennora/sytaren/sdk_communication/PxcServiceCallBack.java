/*
 * Receives connection events and requests from the car, RV and MCU links, and mostly forwards each
 * one to an optional outer IPxcCallback. When no outer callback is set, event methods do nothing
 * and query methods return fixed defaults: false, 0, null, or true for isMdnsConnectReady. Some
 * methods also do work of their own before forwarding. On a car or MCU-lite disconnect they
 * release the screen encoder, and outside pipe-SDK builds they update system notifications. RV
 * mirror, info and touch messages are handled entirely here, through the PXCForRV object and
 * MediaProjectService. The setters must run before events arrive, because the RV handlers use
 * mPXCForRV without checking it for null.
 */
package net.fennora.sytaren.sdk_communication;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.WifiDirectService;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CAR_ROUND_SCREEN_MIRROR_POS;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CUSTOM_PROTOCOL;
import net.fennora.sytaren.sdk_communication.M2P.MI_M2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.mcu.C2P.MCU_C2P_CLIENT_INFO;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SystemNotifyManager;
import net.fennora.sytaren.utils.WifiNetworkOwner;

import org.json.JSONObject;

/**
 * Declared abstract, so it is used through a subclass. That instance is wired with the three
 * setters below and then handed to the connection layer as its IPxcCallback.
 */
public abstract class PxcServiceCallBack implements IPxcCallback{

    /**
     * Receives every forwarded event. While it is null, pure forwarding methods drop the event and
     * value-returning methods fall back to their defaults.
     */
    public IPxcCallback mOuterPxcCallback;
    /**
     * Holds RV mirror state (size, on/off, version, control type). onPxcForRvConnectChanged, the
     * RV mirror and info handlers and the RV touch handler all call it directly, so it must be set
     * before any RV message.
     */
    public PXCForRV mPXCForRV;
    /**
     * Only onReceiveRoundScreenPos uses this, and that method checks it for null first, so it may
     * stay unset.
     */
    public PXCForCar mPXCForCar;

    /**
     * A later call replaces the target for all later events, and passing null stops forwarding. No
     * event is queued or replayed for a callback set late.
     */
    public void setOuterPxcCallBack(IPxcCallback callback) {
        mOuterPxcCallback = callback;
    }

    public void setPxcForRV(PXCForRV pxc) {
        mPXCForRV = pxc;
    }

    public void setPxcForCar(PXCForCar pxc) {
        mPXCForCar = pxc;
    }

    /**
     * The local side effects run before the outer callback is told, so by then the encoder is
     * already released on a disconnect and the notification state is already updated.
     */
    @Override
    public void onPxcForCarConnectChanged(boolean value) {
        L.d("PxcServiceCallBack", "onPxcForCarConnectChanged: " + value);
        if (value) {
            // On connect, closes the mirroring dialog and turns on WifiDirectService auto-connect;
            // the string passed with it names this method.
            WifiNetworkOwner.getInstance().dismissMirroringDialog(true);
            WifiDirectService.setAutoConnect(true, "onPxcForCarConnectChanged");
        } else {
            //关掉编码器
            MediaProjectService.getInstance().releaseImageReader();
            // Clearing the encoding data comes after the image reader is released; both steps are
            // shared with the MCU-lite disconnect path.
            MediaProjectService.getInstance().clearEncodingData("onPxcForCarConnectChanged disconnect");
            // Only the car link runs this interface lookup on disconnect; the MCU-lite disconnect
            // path does not call it.
            MDNSClient.findValidInterface(true);
        }

        // In pipe-SDK builds no system notification is raised; the connection change only reaches
        // the outer callback.
        if (!BuildConfigBridge.getImpl().isPipeSdk()) {
            if (value) {
                SystemNotifyManager.getInstance().onEcConnected();
            } else {
                SystemNotifyManager.getInstance().onEcDisconnected();
            }
        }

        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onPxcForCarConnectChanged(value);
        }
    }

    /**
     * On disconnect, clears the RV mirror state, so a reconnect starts with mirroring off until
     * onReceiveRvMirrorStart sets it again. On connect, the state is left as it is.
     */
    @Override
    public void onPxcForRvConnectChanged(boolean value) {
        if (!value) {
            mPXCForRV.setMirrorState(false);
        }

        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onPxcForRvConnectChanged(value);
        }
    }

    @Override
    public void onPxcForMCUConnectChanged(boolean value) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onPxcForMCUConnectChanged(value);
        }
    }

    /**
     * Releases the encoder on disconnect the way the car handler does, but it neither dismisses
     * the dialog, sets auto-connect nor runs the MDNS lookup. It also differs in order: the outer
     * callback is told here before the system notification changes.
     */
    @Override
    public void onPxcForMCULiteConnectChanged(boolean value) {
        L.d("PxcServiceCallBack", "onPxcForMCULiteConnectChanged: " + value);
        if (!value) {
            //关掉编码器
            MediaProjectService.getInstance().releaseImageReader();
            MediaProjectService.getInstance().clearEncodingData("onPxcForMCULiteConnectChanged disconnect");
        }

        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onPxcForMCULiteConnectChanged(value);
        }

        // Uses the same connect and disconnect notifications as the car link, so the notification
        // shown cannot tell which of the two links changed.
        if (!BuildConfigBridge.getImpl().isPipeSdk()) {
            if (value) {
                SystemNotifyManager.getInstance().onEcConnected();
            } else {
                SystemNotifyManager.getInstance().onEcDisconnected();
            }
        }
    }

    /**
     * 接收到控制指令
     */
    @Override
    public void onReceiveControlCommand() {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveControlCommand();
        }
    }

    @Override
    public void onVerifyFlavorFailure(String channel, int flavor) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onVerifyFlavorFailure(channel, flavor);
        }
    }

    @Override
    public void onNotSupport5G() {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onNotSupport5G();
        }
    }

    @Override
    public void onReceiveAudioPlayEnd(@NonNull ECP_AUDIO_TYPE audioType) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveAudioPlayEnd(audioType);
        }
    }

    @Override
    public void onReceiveBluetoothConnected(@Nullable String carBtName, @Nullable String carBtMac, @Nullable String phoneBtName, @Nullable String phoneBtMac) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveBluetoothConnected(carBtName, carBtMac, phoneBtName, phoneBtMac);
        }
    }

    @Override
    public void onReceiveStopService() {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveStopService();
        }
    }

    /**
     * Stores the position on PXCForCar, when one is set, before forwarding, so both receive the
     * same object in that order.
     */
    @Override
    @Deprecated
    public void onReceiveRoundScreenPos(@NonNull ECP_C2P_CAR_ROUND_SCREEN_MIRROR_POS.RoundScreenPos roundScreenPos) {
        if(mPXCForCar != null) {
            mPXCForCar.setRoundScreenPos(roundScreenPos);
        }
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveRoundScreenPos(roundScreenPos);
        }
    }

    @Override
    public void onReceiveBluetoothInfo(@Nullable String name, @Nullable String address, @Nullable String pin) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveBluetoothInfo(name, address, pin);
        }
    }

    @Override
    public void onReceiveClosePage(int page, int pageType, int channel) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveClosePage(page, pageType, channel);
        }
    }

    @Override
    public void onReceiveInstallPage(@NonNull int[] appTypes) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveInstallPage(appTypes);
        }
    }

    @Override
    public void onReceiveUpdatePage(@NonNull int[] appTypes) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveUpdatePage(appTypes);
        }
    }

    @Override
    public void onReceiveUnInstallPage(@NonNull int[] appTypes) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveUnInstallPage(appTypes);
        }
    }

    @Override
    public void onReceiveCarInfo(@NonNull JSONObject carInfo) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveCarInfo(carInfo);
        }
    }

    @Override
    public void onReceiveCarSupportCmds(@NonNull JSONObject msg) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveCarSupportCmds(msg);
        }
    }

    @Override
    public void onReceiveCarInfoNightMode(@Nullable Boolean isNight) {
        // The Boolean may be null; it is forwarded as it is, without being converted to a
        // primitive.
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveCarInfoNightMode(isNight);
        }
    }

    @Override
    public void onReceiveNotifyBleHidStatus(int status) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveNotifyBleHidStatus(status);
        }
    }

    @Override
    public void onReceiveUploadCarTheme(int theme) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveUploadCarTheme(theme);
        }
    }

    @Override
    public void onReceiveCarVehicleInfo(String tboxId) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveCarVehicleInfo(tboxId);
        }
    }

    @Override
    public void onReceiveOpenAndroidAppVirtualMachine(int width, int height) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveOpenAndroidAppVirtualMachine(width, height);
        }
    }

    /**
     * With no outer callback, the network check answers false, which reads as unavailable.
     */
    @Override
    public boolean onReceiveCheckNetwork() {
        if (mOuterPxcCallback != null) {
            return mOuterPxcCallback.onReceiveCheckNetwork();
        }
        return false;
    }

    @Override
    public boolean onReceiveCheckAppNetworkingCapability() {
        if (mOuterPxcCallback != null) {
            return mOuterPxcCallback.onReceiveCheckAppNetworkingCapability();
        }
        return false;
    }

    /**
     * Returns whatever int the outer callback returns; without one the answer is 0. This class
     * gives that value no meaning of its own.
     */
    @Override
    public int onReceiveClientInfo(@NonNull ECP_C2P_CLIENT_INFO clientInfo) {
        if (mOuterPxcCallback != null) {
            return mOuterPxcCallback.onReceiveClientInfo(clientInfo);
        }
        return 0;
    }

    @Override
    public void onReceiveClientInfoEnd(@NonNull ECP_C2P_CLIENT_INFO clientInfo) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveClientInfoEnd(clientInfo);
        }
    }

    @Override
    public void onClientInfoConnectionDisconnect() {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onClientInfoConnectionDisconnect();
        }
    }

    @Override
    public void onReceiveDisableDownloadPhoneAudio() {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveDisableDownloadPhoneAudio();
        }
    }

    @Override
    public void onReceiveDisableDownloadPhoneHud() {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveDisableDownloadPhoneHud();
        }
    }

    @Override
    public void onReceiveEnabledDownloadPhoneHud(boolean enableDownloadPhoneHud, boolean enableDownloadRoadPicture, boolean enableDownloadLaneGuidancePicture) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveEnabledDownloadPhoneHud(enableDownloadPhoneHud, enableDownloadRoadPicture, enableDownloadLaneGuidancePicture);
        }
    }

    @Override
    public void onReceiveHudIconMax(int iconMax) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveHudIconMax(iconMax);
        }
    }

    @Override
    public void onReceiveEnabledDownloadPhoneAudio(boolean tts, boolean vr, boolean talkie, boolean music, boolean autoChangeMusicOverBluetooth) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveEnabledDownloadPhoneAudio(tts, vr, talkie, music, autoChangeMusicOverBluetooth);
        }
    }

    /**
     * The FTP name, password and ports pass through untouched; no FTP service is started here.
     */
    @Override
    public void onReceiveStartOtaFtpService(@NonNull String name, @NonNull String pwd, int dataPort, int ctrlPort) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveStartOtaFtpService(name, pwd, dataPort, ctrlPort);
        }
    }

    @Override
    public void onReceiveNotifyOtaFtpFile(@NonNull JSONObject ftpPathInfo) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveNotifyOtaFtpFile(ftpPathInfo);
        }
    }

    @Override
    public void onReceiveNotifyOtaFtpFileDownload(@NonNull JSONObject progressInfo) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveNotifyOtaFtpFileDownload(progressInfo);
        }
    }

    /**
     * Returns null with no outer callback, so callers must handle a missing GPS map.
     */
    @Nullable
    @Override
    public Map<String, Object> onReceiveQueryGps() {
        if (mOuterPxcCallback != null) {
            return mOuterPxcCallback.onReceiveQueryGps();
        }
        return null;
    }

    @Override
    public void onReceiveSendBtnEventToPhone(int key, int type) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveSendBtnEventToPhone(key, type);
        }
    }

    @Override
    public void onReceiveStatistics(@Nullable String key, @Nullable String value) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveStatistics(key, value);
        }
    }

    @Override
    public void onReceiveStopNavigation() {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveStopNavigation();
        }
    }

    @Override
    public void onReceiveStopVR() {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveStopVR();
        }
    }

    @Override
    public void onReceiveSwitchFront() {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveSwitchFront();
        }
    }

    @Override
    public void onReceiveSwitchToAppPage(int pageType, int channel) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveSwitchToAppPage(pageType, channel);
        }
    }

    @Override
    public void onReceiveSwitchToMainPage() {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveSwitchToMainPage();
        }
    }

    /**
     * Stores the size first and then marks mirroring on. onReceiveRvScreenTouch later reads this
     * size; for example, a start with 1280 and 720 makes later touches dispatch with width 1280
     * and height 720. The event is not forwarded to the outer callback.
     */
    @Override
    public void onReceiveRvMirrorStart(int width, int height) {
        L.d("PxcServiceCallBack", "onReceiveRvMirrorStart() width :" + width + ",controlType:" + height);
        mPXCForRV.setMirrorSize(width, height);
        mPXCForRV.setMirrorState(true);
    }

    /**
     * Only turns the local RV mirror state off; the outer callback does not hear about the stop
     * here.
     */
    @Override
    public void onReceiveRvMirrorStop() {
        L.d("PxcServiceCallBack", "onReceiveRvMirrorStop()");
        mPXCForRV.setMirrorState(false);
    }

    /**
     * Saves the version and control type on PXCForRV. If the version is 5000 or higher, the old-RV
     * listener is started in the background: 5000 starts it, 4999 does not.
     */
    @Override
    public void onReceiveRvInfo(int version, int controlType) {
        L.d("PxcServiceCallBack", "onReceiveRvInfo() version :" + version + ",controlType:" + controlType);
        mPXCForRV.setVersion(version);
        mPXCForRV.setControlType(controlType);

        if (version >= 5000) {
            // Runs on the shared pool instead of the calling thread. The exit check sits inside
            // the task, because the task may start after the application has begun to exit.
            CBThreadPoolExecutor.getThreadPoolExecutor().execute(() -> {
                if (CBThreadPoolExecutor.isApplicationExit()) {
                    return;
                }
                MediaProjectService.getInstance().startOldRVStartListen();
            });
        }
    }

    /**
     * The point and event values arrive as shorts and go to MediaProjectService unchanged,
     * together with the last mirror size stored by onReceiveRvMirrorStart.
     */
    @Override
    public void onReceiveRvScreenTouch(short pointX, short pointY, short eventType, short keyValue, short slot) {
        int width = mPXCForRV.getMirrorWidth();
        int height = mPXCForRV.getMirrorHeight();
        L.d("PxcServiceCallBack", "onReceiveRvScreenTouch() width :" + width + ",height:" + height + ",pointX:" + pointX + ",pointY:" + pointY + ",eventType:" + eventType + ",keyValue:" + keyValue);
        MediaProjectService.getInstance().dispatchTouchEventForRV(width, height, pointX, pointY, eventType, keyValue, slot);
    }

    /**
     * Only forwards, unlike onReceiveRvMirrorStart, which updates PXCForRV; the two paths do not
     * call each other.
     */
    @Override
    public void onRVSetMirrorStateOn(int width, int height) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onRVSetMirrorStateOn(width, height);
        }
    }

    @Override
    public void onRVSetMirrorStateOff() {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onRVSetMirrorStateOff();
        }
    }

    @Override
    public void onReceiveSendClipboardData(String text) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveSendClipboardData(text);
        }
    }

    @Override
    public void onPxcForCarReceiveTTS(String text, int level) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onPxcForCarReceiveTTS(text, level);
        }
    }

    @Override
    public void onReceiveInputSelection(int start, int end) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveInputSelection(start, end);
        }
    }

    @Override
    public void onReceiveInputTextChange(String text) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveInputTextChange(text);
        }
    }

    @Override
    public void onReceiveInputTextAction(int actionId, int keyCode) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveInputTextAction(actionId, keyCode);
        }
    }

    @Override
    public void onReceiveUploadNetLinkInfo(boolean netLinkServiceEnabled, int netFlow) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveUploadNetLinkInfo(netLinkServiceEnabled, netFlow);
        }
    }

    @Override
    public void onReceiveGetPageList() {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveGetPageList();
        }
    }

    @Override
    public void onReceiveGetPageIcon(int[] page) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveGetPageIcon(page);
        }
    }

    @Override
    public void onReceiveQueryWeather() {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveQueryWeather();
        }
    }

    @Override
    public void onCustomDataReceive(ECP_C2P_CUSTOM_PROTOCOL customRequestData) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onCustomDataReceive(customRequestData);
        }
    }

    @Override
    public void onReceiveQueryVrTips() {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveQueryVrTips();
        }
    }

    @Override
    public void onReceiveDownloadFromRemote(JSONObject jsonObject) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveDownloadFromRemote(jsonObject);
        }
    }

    @Override
    public void onReceiveUploadGpsInfo() {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveUploadGpsInfo();
        }
    }

    /**
     * Passed on as a notice only; this method itself does no encoder or connection cleanup.
     */
    @Override
    public void onPxcCloseByQueueTooBig() {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onPxcCloseByQueueTooBig();
        }
    }

    /**
     * A queue that is too big is reported here without closing anything; closing is reported
     * separately through onPxcCloseByQueueTooBig.
     */
    @Override
    public void onPxcQueueTooBig() {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onPxcQueueTooBig();
        }
    }

    @Override
    public void onDeviceNotSupport5G() {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onDeviceNotSupport5G();
        }
    }

    @Override
    public void onReceiveSimilarSoundingWords(String words) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveSimilarSoundingWords(words);
        }
    }

    /**
     * Unlike the other boolean queries, this one defaults to true, so with no outer callback MDNS
     * readiness does not hold a connection back.
     */
    @Override
    public boolean isMdnsConnectReady() {
        if (mOuterPxcCallback != null) {
            return mOuterPxcCallback.isMdnsConnectReady();
        }
        return true;
    }

    @Override
    public void setAllowMirror(boolean enableMirror) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.setAllowMirror(enableMirror);
        }
    }

    @Override
    public void onMdnsFindEntry() {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onMdnsFindEntry();
        }
    }

    @Override
    public void onStartMicRecordSucceed() {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onStartMicRecordSucceed();
        }
    }

    @Override
    public void onActivateResultCode(String status) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onActivateResultCode(status);
        }
    }

    @Override
    public void installApk(String appInfo) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.installApk(appInfo);
        }
    }

    @Override
    public void onVmReceiveGetPageList() {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onVmReceiveGetPageList();
        }
    }

    @Override
    public void onVmReceiveGetPageIcon(int[] page) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onVmReceiveGetPageIcon(page);
        }
    }

    @Override
    public void exitVM() {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.exitVM();
        }
    }

    @Override
    public void getUserInfo() {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.getUserInfo();
        }
    }

    @Override
    public void openPage(int page) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.openPage(page);
        }
    }

    @Override
    public void getDriveMode() {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.getDriveMode();
        }
    }

    @Override
    public void onReceiveFtpSpeed(int usbSpeed, int wifiSpeed) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveFtpSpeed(usbSpeed, wifiSpeed);
        }
    }

    /**
     * MCU client info from the M2P protocol is forwarded as a distinct type from the C2P overloads
     * of onReceiveClientInfo.
     */
    @Override
    public void onReceiveMCUClientInfo(@NonNull MI_M2P_CLIENT_INFO clientInfo) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveMCUClientInfo(clientInfo);
        }
    }

    @Override
    public void onReceiveMCUUploadMXCData(@NonNull byte[] value) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveMCUUploadMXCData(value);
        }
    }

    @Override
    public void onReceiveMCUUploadTyrePress(@NonNull byte[] value) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveMCUUploadTyrePress(value);
        }
    }

    @Override
    public void onReceiveMCUCheckOTA(@NonNull List<JSONObject> value) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveMCUCheckOTA(value);
        }
    }

    /**
     * Takes an int frequency, while onReceiveStartOTA takes a long time; the two OTA start paths
     * have different signatures and are not merged.
     */
    @Override
    public void onMCUStartOTA(List<JSONObject> list, int splitSize, int frequency) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onMCUStartOTA(list, splitSize, frequency);
        }
    }

    /**
     * An overload of onReceiveClientInfo for the MCU C2P type. Java picks the overload from the
     * static type of the argument, and the default here is again 0.
     */
    @Override
    public int onReceiveClientInfo(@NonNull MCU_C2P_CLIENT_INFO clientInfo) {
        if (mOuterPxcCallback != null) {
            return mOuterPxcCallback.onReceiveClientInfo(clientInfo);
        }
        return 0;
    }

    @Override
    public void onReceiveNotifyRunningLog(String value) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveNotifyRunningLog(value);
        }
    }

    @Override
    public void onReceiveCheckOTA(@NonNull List<JSONObject> value) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveCheckOTA(value);
        }
    }

    /**
     * Forwards the list, split size and time together, so the outer callback receives all three at
     * once.
     */
    @Override
    public void onReceiveStartOTA(@NonNull List<JSONObject> list, int splitSize, long time) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveStartOTA(list, splitSize, time);
        }
    }

    @Override
    public void onReceiveCarJsonString(String jsonString) {
        if (mOuterPxcCallback != null) {
            mOuterPxcCallback.onReceiveCarJsonString(jsonString);
        }
    }
}
