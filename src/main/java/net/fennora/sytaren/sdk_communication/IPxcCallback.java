/*
 * Defines the callback contract through which received messages are handed to an implementing
 * class, one method per kind of message, with the message fields passed as plain values, arrays,
 * JSON objects or protocol objects. A few methods return a value to the caller: the two
 * client-info methods an int, the network checks and the mDNS check a boolean, and the GPS query a
 * map that may be null. Most methods are abstract and must be implemented. The default methods do
 * nothing, except the clipboard one, which only logs, so an implementer may leave those out.
 */
package net.fennora.sytaren.sdk_communication;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CAR_ROUND_SCREEN_MIRROR_POS;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CUSTOM_PROTOCOL;
import net.fennora.sytaren.sdk_communication.M2P.MI_M2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.mcu.C2P.MCU_C2P_CLIENT_INFO;
import net.fennora.sytaren.utils.L;

import org.json.JSONObject;

public interface IPxcCallback {
    void openPage(int pageId);

    void onReceiveCarSupportCmds(@NonNull JSONObject object);

    void onReceiveSwitchToMainPage();

    void onReceiveSwitchToAppPage(int appId, int pageId);

    void onClientInfoConnectionDisconnect();

    /**
     * Overloaded with the next method so the same name handles both client-info message types; the
     * overload is chosen at compile time from the argument's static type.
     */
    int onReceiveClientInfo(@NonNull ECP_C2P_CLIENT_INFO ecp_c2p_client_info);

    int onReceiveClientInfo(@NonNull MCU_C2P_CLIENT_INFO mcuC2PClientInfo);

    void onReceiveClientInfoEnd(@NonNull ECP_C2P_CLIENT_INFO ecp_c2p_client_info);

    void onReceiveUploadCarTheme(int themeMode);

    /**
     * Any of the three strings may be null, so implementations must check each one before use.
     */
    void onReceiveBluetoothInfo(@Nullable String address, @Nullable String name, @Nullable String pin);

    void onReceiveStartOtaFtpService(@NonNull String addr, @NonNull String userName, int port, int mode);

    boolean onReceiveCheckNetwork();

    boolean onReceiveCheckAppNetworkingCapability();

    void onReceiveStopVR();

    void onReceiveStopService();

    void onReceiveUpdatePage(@NonNull int[] pages);

    void onReceiveInstallPage(@NonNull int[] pages);

    void onReceiveUnInstallPage(@NonNull int[] pages);

    void onCustomDataReceive(ECP_C2P_CUSTOM_PROTOCOL custom_protocol);

    void onReceiveInputTextChange(String text);

    void onReceiveInputTextAction(int action, int enterKeyType);

    void onReceiveInputSelection(int selectionStart, int selectionEnd);

    void onReceiveFtpSpeed(int mShareInceSpeed, int mAppInceSpeed);

    void onReceiveDisableDownloadPhoneHud();

    void onReceiveEnabledDownloadPhoneHud(boolean iconFlg, boolean coordsFlg, boolean unitFlg);

    void onReceiveDisableDownloadPhoneAudio();

    void onReceiveEnabledDownloadPhoneAudio(boolean music_flg, boolean phone_flg, boolean nav_flg, boolean ttsFlg, boolean adasFlg);

    void onReceiveHudIconMax(int maxSend);

    void onReceiveStopNavigation();

    void onPxcCloseByQueueTooBig();

    void onPxcQueueTooBig();

    void onReceiveCarVehicleInfo(String vehicleJson);

    void onPxcForCarConnectChanged(boolean isBind);

    void onPxcForCarReceiveTTS(String text, int type);

    /**
     * The default does nothing, so implementations that ignore this link state need not override
     * it; the same holds for the next method.
     */
    default void onPxcForMCUConnectChanged(boolean isBind) {
    }

    default void onPxcForMCULiteConnectChanged(boolean isBind) {
    }

    void onPxcForRvConnectChanged(boolean isBind);

    void onReceiveUploadGpsInfo();

    void onReceiveUploadNetLinkInfo(boolean isLinked, int linkType);

    void onReceiveDownloadFromRemote(JSONObject json);

    void onReceiveStatistics(@Nullable String eventId, @Nullable String log);

    void onReceiveCarInfo(@NonNull JSONObject carInfo);

    void onReceiveBluetoothConnected(@Nullable String isConnectHfp, @Nullable String isConnectA2dp, @Nullable String isConnectAvrcp, @Nullable String service);

    void onReceiveControlCommand();

    boolean isMdnsConnectReady();

    void onMdnsFindEntry();

    void onReceiveNotifyOtaFtpFile(@NonNull JSONObject object);

    void onReceiveNotifyOtaFtpFileDownload(@NonNull JSONObject object);

    default void onReceiveCheckOTA(@NonNull List<JSONObject> object) {
    }

    /**
     * The time here is a long, while onMCUStartOTA takes an int, so a caller forwarding one value
     * to the other must narrow it.
     */
    default void onReceiveStartOTA(@NonNull List<JSONObject> object, int splitSize, long time) {
    }

    void onMCUStartOTA(List<JSONObject> object, int splitSize, int time);

    void setAllowMirror(boolean isAllow);

    void onDeviceNotSupport5G();

    void onNotSupport5G();

    void exitVM();

    void onReceiveGetPageIcon(int[] iconArr);

    void onReceiveGetPageList();

    void onVmReceiveGetPageIcon(int[] iconArr);

    void onVmReceiveGetPageList();

    /**
     * Still abstract despite the deprecation, so every implementation must keep providing it.
     */
    @Deprecated
    void onReceiveRoundScreenPos(@NonNull ECP_C2P_CAR_ROUND_SCREEN_MIRROR_POS.RoundScreenPos pos);

    void onActivateResultCode(String code);

    void getDriveMode();

    void onReceiveRvInfo(int width, int height);

    void onReceiveRvMirrorStart(int width, int height);

    void onReceiveRvMirrorStop();

    void onRVSetMirrorStateOn(int width, int height);

    void onRVSetMirrorStateOff();

    /**
     * All five values are 16-bit shorts, so each is limited to -32768 through 32767.
     */
    void onReceiveRvScreenTouch(short x, short y, short z, short t, short v);

    void onReceiveSendBtnEventToPhone(int keyCode, int eventType);

    void onReceiveAudioPlayEnd(@NonNull ECP_AUDIO_TYPE type);

    /**
     * May return null, so callers must check the result before reading the map.
     */
    @Nullable
    Map<String, Object> onReceiveQueryGps();

    void onReceiveQueryVrTips();

    void onReceiveSwitchFront();

    void onReceiveSimilarSoundingWords(String text);

    void onReceiveQueryWeather();

    void getUserInfo();

    void installApk(String path);

    void onReceiveNotifyRunningLog(String log);

    void onVerifyFlavorFailure(String userId, int errorCode);

    /**
     * The boxed Boolean may be null; unboxing it without a check throws a NullPointerException.
     */
    void onReceiveCarInfoNightMode(@Nullable Boolean modeType);

    default void onReceiveCarJsonString(String dataJson) {
    }

    void onReceiveMCUCheckOTA(@NonNull List<JSONObject> object);

    default void onReceiveMCUUploadMXCData(@NonNull byte[] data) {
    }

    default void onReceiveMCUUploadTyrePress(@NonNull byte[] data) {
    }

    void onReceiveNotifyBleHidStatus(int status);

    void onStartMicRecordSucceed();

    void onReceiveOpenAndroidAppVirtualMachine(int openModeType, int closeTaskId);

    void onReceiveClosePage(int pageId, int dispType, int dispOrientation);

    default void onReceiveMCUClientInfo(@NonNull MI_M2P_CLIENT_INFO clientInfo) {}

    /**
     * The default only writes the text to the debug log under the tag IPxcBack; an implementation
     * must override it to act on the clipboard data.
     */
    default void onReceiveSendClipboardData(String plainText) {
        L.d("IPxcBack", "receive:" + plainText);
    }

}
