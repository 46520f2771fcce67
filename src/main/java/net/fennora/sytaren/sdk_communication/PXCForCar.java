/*
 * Holds the phone-side state of the control link to a car head unit and answers what that car
 * allows. The constructor registers one receiver per car-to-phone command. setClientInfo stores
 * the car's client info and the id of the calling thread, and onControlThreadQuit drops that info
 * when that same thread ends. Most capability checks read the client info, persisted bit masks or
 * build settings, and fall back to fixed defaults when no client info is present. Outgoing
 * commands go through addSendCmdIfConnected. inferProjectionScreenType derives the connect type
 * first and the projection type from it, so that order has to hold.
 */
package net.fennora.sytaren.sdk_communication;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.RunnableWithName;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.RecordCallBack;
import net.fennora.sytaren.common.SoundMixTrack;
import net.fennora.sytaren.common.base.ConnectType;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.ProjectionType;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_AUDIO_PLAY_END;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_BLUETOOTH_CONNECTED;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CARINFO_NIGHTMODE;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CARINFO_VEHICLEINFO;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CAR_BLUETOOTH_INFO;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CAR_INFO;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CAR_ROUND_SCREEN_MIRROR_POS;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CAR_SUPPORT_CMDS;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CHECK_APP_NETWORKING_CAPABILITY;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CHECK_CAR_UUID;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CHECK_NETWORK;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CHECK_OTA;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CHECK_SN;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLOSE_APP_PAGE;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_DISABLE_DOWNLOAD_PHONE_AUDIO;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_DISABLE_DOWNLOAD_PHONE_HUD;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_DOWNLOAD_CAR_UUID_LICENSE;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_ENABLE_DOWNLOAD_PHONE_AUDIO;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_ENABLE_DOWNLOAD_PHONE_HUD;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_ENABLE_ENC;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_GET_PAGE_ICON;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_GET_PAGE_LIST;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_HARDWARE_AUTH_STATE;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_INPUT_SELECTION;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_INPUT_TEXT_ACTION;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_INPUT_TEXT_CHANGE;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_JSON_STRING;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_MICRECORD_DATA;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_NOTIFY_BLE_HID_STATUS;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_NOTIFY_OTA_FTP_FILE;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_NOTIFY_OTA_FTP_FILE_DOWNLOAD;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_NOTIFY_RUNNING_LOG;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_OPEN_ANDROID_APP_VIRTUAL_MACHINE;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_OTA_DOWNLOAD_FROM_REMOTE;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_PHONE_CONTROL_CAR_RESULT;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_PHONE_FTP_SPEED;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_PLAY_CAR_TTS;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_QUERY_GPS;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_QUERY_TIME;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_QUERY_VR_TIPS;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_QUERY_WEATHER;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_REGISTER_CAR_UUID;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_REGISTER_SIMILAR_SOUNDING_WORDS;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_REQUEST_INSTALL_PAGE;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_REQUEST_PHONE_SYSTEM_MESSAGE_NOTIFICATION;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_REQUEST_STOP_SERVICE;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_SEND_BTN_EVENT_TO_PHONE;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_SEND_CLIPBOARD_DATA;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_START_OTA;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_START_OTA_FTP_SERVICE;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_STATISTICS;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_STOP_NAVIGATION;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_STOP_VR;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_SWITCH_FRONT;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_SWITCH_TO_APP_PAGE;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_SWITCH_TO_MAIN_PAGE;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_UPLOAD_CAR_THEME;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_UPLOAD_GPS_INFO;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_UPLOAD_NET_LINK_INFO;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_ACQUIRE_BT_A2DP;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_STOP;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_START_CAR_MICRECORD;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_STOP_CAR_MICRECORD;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_SWITCH_FENNORA_TO_BACKGROUND;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_SWITCH_FRONT;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_SWITCH_TO_SYSTEM_MAIN_PAGE;
import net.fennora.sytaren.utils.BluetoothUtil;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.MirrorUtils;
import net.fennora.sytaren.utils.SpUtil;

/**
 * Extends the paired control endpoint with car-specific receivers and capability state;
 * mCtrlThreads, mCmdQueue, mContext and mPxcCallback come from the base class and are shared with
 * it.
 */
public class PXCForCar extends PXCBasePair {

    private static final String TAG = "PXCForCar";
    /**
     * The static support*Connect(int) checks treat this value, and also 0, as "nothing configured"
     * and report every transport as allowed.
     */
    public static final int DEFAULT_SUPPORT_CONNECT = -1; //兼容配置未对接
    /**
     * A function mask of 0 makes every static function check that guards with supportFunction != 0
     * report false.
     */
    public static final int DEFAULT_SUPPORT_FUNCTION = 0; //兼容配置未对接
    @Nullable
    public ECP_C2P_CLIENT_INFO mClientInfo;
    /**
     * Id of the thread that last called setClientInfo; -1 means no owner, and closeC2P does
     * nothing unless the value is above 0.
     */
    public long mClientInfoThreadId = -1;
    /**
     * These four audio flags are written by the setters below and cleared together by
     * disablePhoneAudioDownload2Car and reset.
     */
    public boolean phoneTTSAudioDownload2Car;
    public boolean phoneVRAudioDownload2Car;
    public boolean phoneIMAudioDownload2Car;
    public boolean phoneMusicAudioDownload2Car;
    /**
     * While true, the IM and music checks refuse phone audio whenever Bluetooth A2DP is connected,
     * apart from a one-second grace period; disablePhoneAudioDownload2Car turns it back on.
     */
    public boolean autoChangeMusicOverBluetooth = true;
    public boolean phoneHUDDownload2Car = false;
    public boolean phoneRoadPictureDownload2Car = false;
    public boolean enableDownloadLaneGuidancePicture = false;
    /**
     * Default icon limit; reset restores this same value of 19.
     */
    public int hudMaxNaviIcon = 19;
    public boolean enabledPhoneMsg = false;
    public boolean mCarReversing;
    public boolean isForegroundState = true;
    public boolean mLastOriginalPlaying;
    /**
     * Written only after an acquire-A2DP command was actually queued.
     */
    public long mLastSendBtA2DPCmdTime;
    /**
     * Set by onCtrlPipeConnected and read by isC2PConnected.
     */
    public final AtomicBoolean onC2PConnected = new AtomicBoolean(false);

    /**
     * Last moment an IM or music check found A2DP disconnected; both checks share it for their
     * one-second grace window, and it starts at 0.
     */
    public long mBlueToothCloseTime = 0;

    /**
     * Full command list from setCmdsDataList; null until set and after resetCmds or reset.
     */
    public List<ECP_C2P_CAR_SUPPORT_CMDS.CMDS_DATA> cmdsDataList;
    /**
     * Copy of the page list as delivered, kept apart from the merged list so a later global list
     * can rebuild the merge from scratch.
     */
    public List<ECP_C2P_CAR_SUPPORT_CMDS.CMDS_DATA> cmdsDataOriginPageList;
    public List<ECP_C2P_CAR_SUPPORT_CMDS.CMDS_DATA> cmdsDataGlobalList;
    /**
     * Page commands followed by global commands whose register command is not already in the page
     * list.
     */
    public List<ECP_C2P_CAR_SUPPORT_CMDS.CMDS_DATA> cmdsDataPageList;
    public ECP_C2P_QUERY_VR_TIPS vrTips;
    /**
     * Null means the car has not reported it yet; reset sets it back to null.
     */
    public Boolean mIsEcAutoStart = null;

    /**
     * Set by setShotFocusLoss; when set true, the loss runnable clears it again after 3000 ms.
     */
    public boolean isShotFocusLoss = false;
    public final SetShortFocusLoss loss = new SetShortFocusLoss();

    @NonNull
    public ECP_C2P_MICRECORD_DATA mMicrecordDataInstance;
    @Nullable
    public ECP_C2P_CAR_ROUND_SCREEN_MIRROR_POS.RoundScreenPos roundScreenPos;
    /**
     * Preferred over a freshly built value in getRoundScreenShowParams; reset clears it along with
     * roundScreenPos.
     */
    public ECP_C2P_CAR_ROUND_SCREEN_MIRROR_POS.RoundScreenShowParams showParams;
    /**
     * Both stay null until inferProjectionScreenType runs, so the type checks that read them
     * return false before that.
     */
    public ProjectionType mProjectionScreenType;
    public ConnectType mCarConnectType;
    public ECP_C2P_CAR_INFO mCarInfo;

    /**
     * Each receiver gets the shared callback; the four activation receivers also get
     * activateCallBack.
     */
    public PXCForCar(Context c, @NonNull IPxcCallback cb, @NonNull ICarActivateCallBack activateCallBack) {
        super(c, "PXCForCar", cb);
        registerReceiveCommand(new ECP_C2P_CLIENT_INFO(cb));
        registerReceiveCommand(new ECP_C2P_SEND_BTN_EVENT_TO_PHONE(cb));
        registerReceiveCommand(new ECP_C2P_DISABLE_DOWNLOAD_PHONE_AUDIO(cb));
        registerReceiveCommand(new ECP_C2P_DISABLE_DOWNLOAD_PHONE_HUD(cb));
        registerReceiveCommand(new ECP_C2P_ENABLE_DOWNLOAD_PHONE_AUDIO(cb));
        registerReceiveCommand(new ECP_C2P_ENABLE_DOWNLOAD_PHONE_HUD(cb));
        registerReceiveCommand(new ECP_C2P_STATISTICS(cb));
        registerReceiveCommand(new ECP_C2P_BLUETOOTH_CONNECTED(cb));
        registerReceiveCommand(new ECP_C2P_SWITCH_TO_MAIN_PAGE(cb));
        registerReceiveCommand(new ECP_C2P_SWITCH_TO_APP_PAGE(cb));
        registerReceiveCommand(new ECP_C2P_CAR_SUPPORT_CMDS(cb));
        registerReceiveCommand(new ECP_C2P_CHECK_CAR_UUID(cb, activateCallBack));
        registerReceiveCommand(new ECP_C2P_REGISTER_CAR_UUID(cb, activateCallBack));
        registerReceiveCommand(new ECP_C2P_DOWNLOAD_CAR_UUID_LICENSE(cb, activateCallBack));
        registerReceiveCommand(new ECP_C2P_CHECK_SN(cb, activateCallBack));
        registerReceiveCommand(new ECP_C2P_STOP_NAVIGATION(cb));
        registerReceiveCommand(new ECP_C2P_STOP_VR(cb));
        registerReceiveCommand(new ECP_C2P_AUDIO_PLAY_END(cb));
        registerReceiveCommand(new ECP_C2P_QUERY_GPS(cb));
        registerReceiveCommand(new ECP_C2P_PLAY_CAR_TTS(cb));
        registerReceiveCommand(new ECP_C2P_QUERY_TIME(cb));
        registerReceiveCommand(new ECP_C2P_SWITCH_FRONT(cb));
        // The assignment inside the call makes the field and the registered receiver the same
        // object, so later callback setters reach the instance that receives car data; mCarInfo
        // and vrTips are bound the same way.
        registerReceiveCommand(mMicrecordDataInstance = new ECP_C2P_MICRECORD_DATA(cb));
        //注册接收车机蓝牙连接信息
        registerReceiveCommand(new ECP_C2P_CAR_BLUETOOTH_INFO(cb));
        registerReceiveCommand(new ECP_C2P_CHECK_NETWORK(cb));
        registerReceiveCommand(new ECP_C2P_CHECK_APP_NETWORKING_CAPABILITY(cb));
        registerReceiveCommand(mCarInfo = new ECP_C2P_CAR_INFO(cb));
        registerReceiveCommand(new ECP_C2P_CARINFO_NIGHTMODE(cb));
        registerReceiveCommand(new ECP_C2P_CARINFO_VEHICLEINFO(cb));
        registerReceiveCommand(new ECP_C2P_START_OTA_FTP_SERVICE(cb));
        registerReceiveCommand(new ECP_C2P_NOTIFY_OTA_FTP_FILE(cb));
        registerReceiveCommand(new ECP_C2P_NOTIFY_OTA_FTP_FILE_DOWNLOAD(cb));
        registerReceiveCommand(new ECP_C2P_PHONE_FTP_SPEED(cb));
        registerReceiveCommand(new ECP_C2P_INPUT_SELECTION(cb));
        registerReceiveCommand(new ECP_C2P_INPUT_TEXT_ACTION(cb));
        registerReceiveCommand(new ECP_C2P_INPUT_TEXT_CHANGE(cb));
        registerReceiveCommand(new ECP_C2P_GET_PAGE_LIST(cb));
        registerReceiveCommand(new ECP_C2P_SEND_CLIPBOARD_DATA(cb));
        registerReceiveCommand(new ECP_C2P_GET_PAGE_ICON(cb));
        registerReceiveCommand(new ECP_C2P_REQUEST_INSTALL_PAGE(cb));
        registerReceiveCommand(new ECP_C2P_QUERY_WEATHER(cb));
        registerReceiveCommand(vrTips = new ECP_C2P_QUERY_VR_TIPS(cb));
        registerReceiveCommand(new ECP_C2P_OTA_DOWNLOAD_FROM_REMOTE(cb));
        registerReceiveCommand(new ECP_C2P_UPLOAD_GPS_INFO(cb));
        registerReceiveCommand(new ECP_C2P_REGISTER_SIMILAR_SOUNDING_WORDS(cb));
        registerReceiveCommand(new ECP_C2P_PHONE_CONTROL_CAR_RESULT(cb));
        registerReceiveCommand(new ECP_C2P_CAR_ROUND_SCREEN_MIRROR_POS(cb));
        registerReceiveCommand(new ECP_C2P_REQUEST_STOP_SERVICE(cb));
        registerReceiveCommand(new ECP_C2P_UPLOAD_NET_LINK_INFO(cb));
        registerReceiveCommand(new ECP_C2P_UPLOAD_CAR_THEME(cb));
        registerReceiveCommand(new ECP_C2P_CLOSE_APP_PAGE(cb));
        registerReceiveCommand(new ECP_C2P_OPEN_ANDROID_APP_VIRTUAL_MACHINE(cb));
        registerReceiveCommand(new ECP_C2P_REQUEST_PHONE_SYSTEM_MESSAGE_NOTIFICATION(cb));
        registerReceiveCommand(new ECP_C2P_NOTIFY_BLE_HID_STATUS(cb));
        registerReceiveCommand(new ECP_C2P_HARDWARE_AUTH_STATE(cb));
        registerReceiveCommand(new ECP_C2P_NOTIFY_RUNNING_LOG(cb));
        registerReceiveCommand(new ECP_C2P_CHECK_OTA(cb));
        registerReceiveCommand(new ECP_C2P_START_OTA(cb));
        registerReceiveCommand(new ECP_C2P_JSON_STRING(cb));
        registerReceiveCommand(new ECP_C2P_ENABLE_ENC(cb));
    }

    public List<ECP_C2P_CAR_SUPPORT_CMDS.CMDS_DATA> getCmdsDataList() {
        return cmdsDataList;
    }

    /**
     * Falls back to the global list only when the page list is null or empty. Because
     * resetCurrentPageList appends globals into the page list, the page list is empty only when
     * both lists held nothing, and the result can still be null when no globals were ever set.
     */
    public List<ECP_C2P_CAR_SUPPORT_CMDS.CMDS_DATA> getCmdsDataMvwList() {
        if (null != cmdsDataPageList && !cmdsDataPageList.isEmpty()) {
            return cmdsDataPageList;
        }
        return cmdsDataGlobalList;
    }

    public List<ECP_C2P_CAR_SUPPORT_CMDS.CMDS_DATA> getCmdsDataGlobalList() {
        return cmdsDataGlobalList;
    }

    /**
     * Reads a boolean preference whose key is the client channel joined with a fixed suffix; with
     * no client info it is false without reading preferences, and a null channel produces the
     * literal "null" prefix through string concatenation.
     */
    public boolean isIsShowJoviCard() {
        ECP_C2P_CLIENT_INFO  clineInfo = getClientInfo();
        if (clineInfo != null) {
            String channel = clineInfo.getChannel();
            return SpUtil.getBoolean(MainApplication.getInstance(), channel + ".sp_is_show_jovi_card", false);
        }
        return false;
    }

    /**
     * 获取车机是否允许tts
     *
     * @return true 表示车机允许手机播放TTS音频
     */
    public boolean isPhoneTTSAudioDownload2Car() {
        // Needs both the car's permission and a live connection; the flag alone stays true after a
        // drop until it is cleared.
        return phoneTTSAudioDownload2Car && isConnecting();
    }

    /**
     * 获取车机是否下发VR音频，不判断连接状态
     *
     * @return true 表示车机允许下发VR音频
     */
    public boolean isSettingPhoneVRAudioDownload2Car() {
        return phoneVRAudioDownload2Car;
    }

    /**
     * 获取车机是否允许识别
     *
     * @return true 表示车机允许手机识别
     */
    public boolean isPhoneVRAudioDownload2Car() {
        // Gates on connection here, unlike isSettingPhoneVRAudioDownload2Car, which returns the
        // raw flag.
        return phoneVRAudioDownload2Car && isConnecting();
    }

    @NonNull
    public ECP_C2P_MICRECORD_DATA getMicRecordDataInstance() {
        return mMicrecordDataInstance;
    }

    /**
     * 获取车机是否允许智伴
     *
     * @return true 表示车机允许手机智伴
     */
    public boolean isPhoneIMAudioDownload2Car() {
        // Trace with the automatic switch on: if A2DP is down, the time is stored and the result
        // is true. If A2DP is up, the result is true only within 1000 ms of the last stored drop.
        // For example, a drop seen at t=10000 and a call at t=10600 gives 600 < 1000, so true; a
        // call at t=11200 gives false. The first call made while A2DP is up compares against 0 and
        // gives false.
        if (!isConnecting()) {
            return false;
        }
        boolean canPlay = phoneIMAudioDownload2Car;
        if (canPlay) {
            if (autoChangeMusicOverBluetooth) {
                // Checking A2DP here also updates the shared mBlueToothCloseTime, so calls to this
                // method move the grace window used by isPhoneMusicAudioDownload2Car too.
                boolean state = BluetoothUtil.isBlueToothA2DPConnected();
                if (!state) {
                    mBlueToothCloseTime = System.currentTimeMillis();
                } else {
                    if ((System.currentTimeMillis() - mBlueToothCloseTime) < 1000) {
                        return true;
                    }
                }
                canPlay = !state;
            }
        }
        return canPlay;
    }

    /**
     * 获取车机是否下发手机音乐给车机
     *
     * @return true 表示车机允许手机播放音乐
     */
    public boolean isPhoneMusicAudioDownload2Car() {
        // Same rule as isPhoneIMAudioDownload2Car and the same shared drop timestamp, applied to
        // the music flag.
        if (!isConnecting()) {
            return false;
        }
        boolean canPlay = phoneMusicAudioDownload2Car;
        if (canPlay) {
            if (autoChangeMusicOverBluetooth) {
                // A disconnected reading stamps mBlueToothCloseTime, which the IM check also uses.
                boolean state = BluetoothUtil.isBlueToothA2DPConnected();
                if (!state) {
                    mBlueToothCloseTime = System.currentTimeMillis();
                } else {
                    if ((System.currentTimeMillis() - mBlueToothCloseTime) < 1000) {
                        return true;
                    }
                }
                canPlay = !state;
            }
        }
        return canPlay;
    }

    /**
     * 获取车机原始是否允许播放音乐
     */
    public boolean getPhoneMusicAudioDownload2CarFlag() {
        // Raw flag, with no connection or Bluetooth check, unlike isPhoneMusicAudioDownload2Car.
        return phoneMusicAudioDownload2Car;
    }

    /**
     * 获取车机是否允许智伴
     */
    public boolean getPhoneIMAudioDownload2CarFlag() {
        return phoneIMAudioDownload2Car;
    }

    /**
     * 获取车机是否使用蓝牙时允许自动切换
     */
    public boolean getAutoChangeMusicOverBluetoothFlag() {
        return autoChangeMusicOverBluetooth;
    }

    /**
     * 获取车机是否允许下发HUD
     *
     * @return true 表示车机允许下发HUD
     */
    public boolean isPhoneHUDDownload2Car() {
        return phoneHUDDownload2Car;
    }

    /**
     * Return road picture was downloaded to the car or not
     */
    public boolean isDownloadRoadPicture2Car() {
        return phoneRoadPictureDownload2Car;
    }

    /**
     * Return enableDownloadLaneGuidancePicture was enabled or not
     */
    public boolean isEnableDownloadLaneGuidancePicture() {
        return enableDownloadLaneGuidancePicture;
    }

    public int getHudMaxNaviIcon() {
        return hudMaxNaviIcon;
    }

    public void setHudMaxNaviIcon(int hudMaxNaviIcon) {
        this.hudMaxNaviIcon = hudMaxNaviIcon;
    }

    public long getLastSendBtA2DPCmdTime() {
        return mLastSendBtA2DPCmdTime;
    }

    public boolean isLastOriginalPlaying() {
        return mLastOriginalPlaying;
    }

    /**
     * Synchronized, so concurrent calls cannot interleave the close, clear and rebind steps. A
     * null argument is only logged and leaves the current state unchanged.
     */
    public synchronized void setClientInfo(@NonNull ECP_C2P_CLIENT_INFO client) {
        if (client == null) {
            L.e(TAG, "client must not null!");
            return;
        }
        // Must run before the thread id is replaced: closeC2P quits the control thread recorded
        // for the previous client info, and with the new id in place it would match the caller
        // instead.
        closeC2P();
        // Clears the audio permissions granted under the previous client, so the new car has to
        // grant them again.
        disablePhoneAudioDownload2Car();
        // The caller's thread becomes the owner; only that thread quitting clears mClientInfo in
        // onControlThreadQuit.
        mClientInfoThreadId = Thread.currentThread().getId();
        mClientInfo = client;
    }

    @Override
    public void closeC2P() {
        // Searches the base control threads under their lock, quits the one whose id matches the
        // owner if it is still alive, and stops at the first match. It does not itself clear
        // mClientInfo or the stored id.
        if (mClientInfoThreadId > 0) {
            synchronized (mCtrlThreads) {
                for (ServerCtrlExecuteThread thread : mCtrlThreads) {
                    if (thread.getId() == mClientInfoThreadId) {
                        if (thread.isAlive()) {
                            L.e(TAG, "disconnect C2P connection!");
                            thread.quit();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Without client info the build default is persisted. The connect type is computed and stored
     * before the projection type, because calculateRecommendType reads mCarConnectType.
     */
    public void inferProjectionScreenType() {
        int supportConnect = getDefaultSupportConnect();
        if (mClientInfo != null) {
            supportConnect = mClientInfo.getSupportConnect();
        }
        SpUtil.putSupportConnect(supportConnect);
        mCarConnectType = calculateCarConnectType();
        SpUtil.put(mContext, "KEY_RECORD_CONNECT_TYPE", mCarConnectType.value());
        mProjectionScreenType = calculateRecommendType();
        String msg = "inferProjectionScreenType() supportConnect: " + supportConnect
                + " mCarConnectType: " + mCarConnectType
                + ", mProjectionScreenType: " + mProjectionScreenType;
        L.d(TAG, msg);
    }

    @Nullable
    public ECP_C2P_CLIENT_INFO getClientInfo() {
        return mClientInfo;
    }

    public ECP_C2P_QUERY_VR_TIPS getVrTips() {
        return vrTips;
    }

    /**
     * Only the audio flags change here; the HUD, road picture and lane guidance flags are cleared
     * by reset instead.
     */
    public void disablePhoneAudioDownload2Car() {
        phoneTTSAudioDownload2Car = false;
        phoneVRAudioDownload2Car = false;
        phoneIMAudioDownload2Car = false;
        phoneMusicAudioDownload2Car = false;
        autoChangeMusicOverBluetooth = true;
        L.e(TAG, "disablePhoneAudioDownload2Car");
    }

    public void setCmdsDataList(List<ECP_C2P_CAR_SUPPORT_CMDS.CMDS_DATA> cmdsDataList) {
        this.cmdsDataList = cmdsDataList;
    }

    /**
     * The copy is taken first because resetCurrentPageList appends globals into the passed list
     * itself; the caller's list therefore has to be modifiable, and it becomes cmdsDataPageList.
     */
    public void setCmdsDataListForpage(@NonNull List<ECP_C2P_CAR_SUPPORT_CMDS.CMDS_DATA> cmdsDataListForPage) {
        this.cmdsDataOriginPageList = new ArrayList<>(cmdsDataListForPage);
        resetCurrentPageList(cmdsDataListForPage);
    }

    /**
     * For each non-null global entry, its register command is compared case-insensitively with
     * every entry already in the page list, including globals appended earlier in the same pass.
     * Example: page [A, b] and globals [B, C, C] give [A, b, C], since B matches b and the second
     * C matches the appended C. A global with a null register command never matches and is always
     * appended. Page entries are dereferenced without a null check.
     */
    public final void resetCurrentPageList(@NonNull List<ECP_C2P_CAR_SUPPORT_CMDS.CMDS_DATA> cmdsDataListForPage) {
        if (null != cmdsDataGlobalList) {
            for (final ECP_C2P_CAR_SUPPORT_CMDS.CMDS_DATA cmdsDataForGlobal : cmdsDataGlobalList) {
                if (null != cmdsDataForGlobal) {
                    String globalRegCmd = cmdsDataForGlobal.getRegCmd();
                    boolean isContainSameCmdsData = false;
                    for (ECP_C2P_CAR_SUPPORT_CMDS.CMDS_DATA cmdsDataForPage : cmdsDataListForPage) {
                        String pageRegCmd = cmdsDataForPage.getRegCmd();
                        if (pageRegCmd != null && pageRegCmd.equalsIgnoreCase(globalRegCmd)) {
                            isContainSameCmdsData = true;
                            break;
                        }
                    }
                    if (isContainSameCmdsData) {
                        L.d(TAG, "skip add when page contain cmdsData = " + cmdsDataForGlobal);
                    } else {
                        cmdsDataListForPage.add(cmdsDataForGlobal);
                    }
                }
            }
        }
        this.cmdsDataPageList = cmdsDataListForPage;
    }

    /**
     * Clears all four lists; reset clears only cmdsDataList.
     */
    public void resetCmds() {
        L.d(TAG, "reset cmds");
        cmdsDataList = null;
        cmdsDataOriginPageList = null;
        cmdsDataGlobalList = null;
        cmdsDataPageList = null;
    }

    /**
     * A null argument is stored as is; the rebuild then keeps only the original page entries.
     */
    public void setCmdsDataListForGlobal(List<ECP_C2P_CAR_SUPPORT_CMDS.CMDS_DATA> list) {
        cmdsDataGlobalList = list;
        // Rebuilds the page list from the untouched page copy with the new globals, so entries
        // appended from earlier globals do not remain.
        if (null != cmdsDataOriginPageList) {
            resetCurrentPageList(new ArrayList<>(cmdsDataOriginPageList));
        }
    }

    public void setPhoneHUDDownload2Car(boolean b) {
        phoneHUDDownload2Car = b;
    }

    public void setPhoneHudDownloadRoadPicture(boolean b) {
        phoneRoadPictureDownload2Car = b;
    }

    public void setEnableDownloadLaneGuidancePicture(boolean enableDownloadLaneGuidancePicture) {
        this.enableDownloadLaneGuidancePicture = enableDownloadLaneGuidancePicture;
    }

    public void setCarMicRecordCallBack(RecordCallBack mMicRecordCallBackForCar) {
        mMicrecordDataInstance.setRecordCallBack(mMicRecordCallBackForCar);
    }

    public void setCarMicRecordCallBackOfSystem(RecordCallBack MicRecordCallBackForCarOfSystem) {
        mMicrecordDataInstance.setRecordCallBackOfSystem(MicRecordCallBackForCarOfSystem);
    }

    public void setRecordMVMCallBack(RecordCallBack MVMRecordCallBackForCar) {
        mMicrecordDataInstance.setRecordMVMCallBack(MVMRecordCallBackForCar);
    }

    /**
     * Picks 16000 Hz for the Alexa path and 8000 Hz otherwise, then delegates to the
     * three-argument overload.
     */
    public void startCarMICRecord(boolean isAlexa) {
        int sampleRate = isAlexa ? 16000 : 8000;
        int channel = 4;//mono
        int valueBitNumber = 2;//16bit
        startCarMICRecord(sampleRate, channel, valueBitNumber);
    }

    /**
     * Does nothing beyond logging unless isSupportMic passes, which needs a live connection and a
     * client that reports a microphone.
     */
    public void startCarMICRecord(int sampleRate, int channel, int valueBitNumber) {
        if (isSupportMic()) {
            ECP_P2C_START_CAR_MICRECORD startRecord = ECP_P2C_START_CAR_MICRECORD.getInstance(mContext);
            startRecord.setDefault(sampleRate, channel, valueBitNumber);
            // The rate is read back from the shared start-command instance after setDefault, so
            // the mic data receiver uses whatever value that command will carry.
            mMicrecordDataInstance.setRate(startRecord.getDefaultSampleRate());
            // The return value is ignored here, so the callback below is told recording started
            // even when nothing was queued.
            addSendCmdIfConnected(startRecord);
            RecordCallBack callback = mMicrecordDataInstance.getRecordCallBack();
            if (callback != null) {
                callback.recordStart(startRecord.getDefaultSampleRate(), startRecord.getDefaultChannel());
            }
        } else {
            L.e(TAG, "startCarMICRecord to car without support mic!");
        }
    }

    /**
     * For the Alexa path nothing is sent and the callback is not told; unlike start, there is no
     * microphone support check.
     */
    public void stopCarMICRecord(boolean isAlexa) {
        if (!isAlexa) {
            addSendCmdIfConnected(ECP_P2C_STOP_CAR_MICRECORD.getInstance(mContext));
            RecordCallBack callback = mMicrecordDataInstance.getRecordCallBack();
            if (callback != null) {
                callback.recordEnd();
            }
        }
    }

    public void onStartMicRecordError(int errorType) {
        RecordCallBack callback = mMicrecordDataInstance.getRecordCallBack();
        if (callback != null) {
            callback.OnRecordError(errorType);
        }
    }

    public boolean isSupportBTCall() {
        if (isConnecting() && mClientInfo != null && mClientInfo.isSupportBTCall()) {
            return true;
        }
        return false;
    }

    public boolean isSupportMic() {
        return isSupportMic(true);
    }

    /**
     * Passing false skips the connection check and decides from client info alone, so it can
     * report true while disconnected.
     */
    public boolean isSupportMic(boolean inCtrlConnect) {
        if (inCtrlConnect && !isConnecting()) {
            return false;
        }
        if (mClientInfo != null && mClientInfo.isSupportMic()) {
            return true;
        }
        return false;
    }

    /**
     * Defaults to true without client info, unlike the neighbouring checks, which default to
     * false.
     */
    public boolean supportScreenMirroring() {
        if (mClientInfo != null) {
            return mClientInfo.isSupportScreenMirroring();
        } else {
            L.d(TAG, "supportScreenMirroring() clineInfo null");
            return true;
        }
    }

    public boolean supportFloatingMirror() {
        if (mClientInfo != null) {
            return mClientInfo.isSupportFloatingMirror();
        }
        return false;
    }

    public boolean supportVmFloatingMirror() {
        if (mClientInfo != null) {
            return mClientInfo.isSupportVmFloatingMirror();
        }
        return false;
    }

    /**
     * A debug setting overrides everything; otherwise it tests one bit of the persisted function
     * mask, read with default 0 rather than getDefaultSupportFunction, so an unset mask gives
     * false.
     */
    public boolean isSupportMaxFps60() {
        if (DebugManager.get().isSupportMax60Fps()) {
            return true;
        }
        int support = SpUtil.getSupportFunction(0);
        return (support & ECP_C2P_CLIENT_INFO.ECP_SUPPORT_FUNCTION_MAX_FPS60) == ECP_C2P_CLIENT_INFO.ECP_SUPPORT_FUNCTION_MAX_FPS60;
    }

    /**
     * 是否支持隐藏桌面入口
     */
    public boolean supportBackDesktop() {
        // The debug switch takes priority over the client's report.
        if (DebugManager.get().disableCarDesktop()) {
            return false;
        }
        if (mClientInfo != null) {
            return mClientInfo.supportBackDesktop();
        }
        return false;
    }

    /**
     * 是否支持隐藏桌面入口
     */
    public boolean supportBackDesktopNew() {
        if (DebugManager.get().disableCarDesktop()) {
            return false;
        }
        if (mClientInfo != null) {
            return mClientInfo.supportBackDesktopNew();
        }
        return false;
    }

    /**
     * 是否支持蓝牙键盘
     */
    public boolean supportBleHid() {
        if (mClientInfo != null) {
            return mClientInfo.supportBleHid();
        }
        return false;
    }

    public boolean isSupportPhoneControlMirror() {
        if (mClientInfo != null) {
            return mClientInfo.isSupportPhoneControlMirror();
        }
        return false;
    }

    public boolean supportDownloadScreenEvt() {
        if (mClientInfo != null) {
            return mClientInfo.supportDownloadScreenEvt();
        }
        return false;
    }

    /**
     * True only when the client channel equals one of the listed codes, ignoring case; false
     * without client info.
     */
    public boolean shouldShowSwitchBtA2dpTip() {
        boolean shouldShow = false;
        if (mClientInfo != null) {
            String linkChannel = mClientInfo.getChannel();
            L.e(TAG, "shouldShowSwitchBtA2dpTip: " + linkChannel);
            if ("4710".equalsIgnoreCase(linkChannel)
                    || "9939".equalsIgnoreCase(linkChannel)
                    || "5414".equalsIgnoreCase(linkChannel)
                    || "5417".equalsIgnoreCase(linkChannel)
                    || "5418".equalsIgnoreCase(linkChannel)
            ) {
                shouldShow = true;
            }
        }
        return shouldShow;
    }

    /**
     * Only bit 0 of the car's Bluetooth policy is used, so the switch sees 0 or 1. Example: policy
     * 3 gives 1, which accepts a headset or an A2DP connection; policy 2 gives 0, which needs
     * A2DP. Without client info the policy is 0.
     */
    public final boolean shouldSendAcquireBtA2dpCommand() {
        int bluetoothPolicy = 0;
        if (mClientInfo != null) {
            // bit 0 of the bluetooth policy selects the A2DP switch policy
            bluetoothPolicy = mClientInfo.getBluetoothPolicy() & 1;
        }
        switch (bluetoothPolicy) {
            case 0:
                return BluetoothUtil.isBlueToothA2DPConnected();
            case 1:
                return BluetoothUtil.isBlueToothHeadsetConnected()
                        || BluetoothUtil.isBlueToothA2DPConnected();
            default:
                return false;
        }
    }

    /**
     * Only bit 1 counts: policy 3 gives 2 and so true, policy 1 gives 0 and so false, and no
     * client info gives false.
     */
    public boolean shouldAcceptPxcCmd() {
        int bluetoothPolicy = 0;
        if (mClientInfo != null) {
            // bit 1 of the bluetooth policy allows PXC commands
            bluetoothPolicy = mClientInfo.getBluetoothPolicy() & 2;
        }
        return bluetoothPolicy == 2;
    }

    /**
     * Each terminal callback of the command (response, error, removal, response error) counts the
     * latch down, so the wait ends on the first outcome or after 1000 ms. The calling thread
     * blocks for that long. The time and originPlaying are recorded only when the command was
     * queued, while SoundMixTrack is notified either way.
     */
    public void sendAcquireBtA2dpCommand(String reason, boolean originPlaying) {
        if (shouldSendAcquireBtA2dpCommand()) {
            final CountDownLatch lock = new CountDownLatch(1);
            ECP_P2C_ACQUIRE_BT_A2DP cmd = new ECP_P2C_ACQUIRE_BT_A2DP(mContext) {
                @Override
                public int onResponse() {
                    lock.countDown();
                    return super.onResponse();
                }

                @Override
                public void onError(Throwable e) {
                    lock.countDown();
                    super.onError(e);
                }

                @Override
                public void onRemove() {
                    lock.countDown();
                    super.onRemove();
                }

                @Override
                public void onResponseError() {
                    lock.countDown();
                    super.onResponseError();
                }

                @NonNull
                @Override
                public String toString() {
                    return super.toString() + "ECP_P2C_ACQUIRE_BT_A2DP";
                }
            };
            long start = System.currentTimeMillis();
            if (addSendCmdIfConnected(cmd)) {
                synchronized (lock) {
                    try {
                        // An interrupt is only logged; the method then carries on as if the wait
                        // had ended.
                        lock.await(1 * 1000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                L.e(TAG, "send ECP_P2C_ACQUIRE_BT_A2DP when " + reason + ",Orig:"
                        + originPlaying + ",cost:" + (System.currentTimeMillis() - start));
                mLastSendBtA2DPCmdTime = System.currentTimeMillis();
                mLastOriginalPlaying = originPlaying;
            }
            SoundMixTrack.getInstance().sendAcquireBtA2DP(reason + ",Orig:" + originPlaying);
        } else {
            L.e(TAG, "skip send " + reason);
        }
    }

    /**
     * Checked in order: the isFord build flag, then an SDK build without third-party support, then
     * client info. With client info, the car must report mirroring or third-party support, and
     * then either third-party support or an NI connect type is needed. For example, mirroring on
     * and third-party off gives true only for NI. Without client info, any build that is not
     * neutral gives true.
     */
    public boolean supportThirdPartyApp() {
        if (BuildConfigBridge.getImpl().isFord()) {
            return false;
        }
        if (BuildConfigBridge.getImpl().isSdk() && !BuildConfigBridge.getImpl().getSdkSupportThirdApp()) {
            return false;
        }
        if (mClientInfo != null) {
            if (mClientInfo.isSupportScreenMirroring() || mClientInfo.isSupportThirdPartyApp()) {
                return mClientInfo.isSupportThirdPartyApp() || isNiProduct();
            }
            return false;
        }
        return !BuildConfigBridge.getImpl().isNeutral();
    }

    /**
     * 针对接入通道为21304关闭车机触控功能
     */
    public boolean getSupportScreenTouchFlag() {
        if (mClientInfo != null) {
            if ("21304".equalsIgnoreCase(mClientInfo.getChannel())) {
                return false;
            }
            return mClientInfo.isSupportScreenTouch();
        } else {
            // Without client info, the locally stored link channel stands in for the client's
            // channel.
            return !"21304".equalsIgnoreCase(ChannelUtil.getLinkChannel(mContext));
        }
    }

    public boolean supportLandscapeAdaptive() {
        if (mClientInfo != null) {
            return mClientInfo.isSupportLandscapeAdaptive();
        }
        // Same fallback as supportThirdPartyApp: true unless the build is neutral.
        return !BuildConfigBridge.getImpl().isNeutral();
    }

    public boolean supportBTSetting() {
        if (mClientInfo != null) return mClientInfo.ismSupportBTSetting();
        return false;
    }

    public boolean supportPhoneControlCar() {
        if (mClientInfo != null) return mClientInfo.isSupportPhoneControlCar();
        return false;
    }

    public boolean supportCarInput() {
        if (mClientInfo != null) return mClientInfo.isSupportCarInput();
        return false;
    }

    public boolean supportTwinsSpace() {
        if (mClientInfo != null) return mClientInfo.isSupportTwinsSpace();
        // Defaults to true without client info.
        return true;
    }

    public boolean isSupportSpeechWake() {
        if (mClientInfo != null) return mClientInfo.isSupportSpeechWake();
        return false;
    }

    public boolean isSupportSpeechVrShowText() {
        if (mClientInfo != null) return mClientInfo.isSupportSpeechVrShowText();
        return false;
    }

    public boolean isSupportBtMusic() {
        if (mClientInfo != null) return mClientInfo.isSupportBtMusic();
        return false;
    }

    public boolean isSupportBtAutoPair() {
        if (mClientInfo != null) return mClientInfo.isSupportBtAutoPair();
        return false;
    }

    public boolean isSupportEchoCancellation() {
        if (mClientInfo != null) return mClientInfo.isSupportEchoCancellation();
        return false;
    }

    public boolean isSupportEchoCancellationViaPhone() {
        if (mClientInfo != null) return mClientInfo.isSupportEchoCancellationViaPhone();
        return false;
    }

    public boolean echoCancellationViaPhoneLeftIsMicData() {
        if (mClientInfo != null) return mClientInfo.echoCancellationViaPhoneLeftIsMicData();
        return false;
    }

    /**
     * A mask of -1 or 0 means unconfigured and allows every transport; otherwise bit 0x2000
     * decides. For example, 0x2001 gives true and 0x0001 gives false.
     */
    public static boolean supportBleConnect(int supportConnect) {
        return (supportConnect == -1 || supportConnect == 0 || (supportConnect & 0x2000) == 0x2000);
    }

    /**
     * Accepts either of the two USB bits, ADB or AOA.
     */
    public static boolean supportUsbConnect(int supportConnect) {
        return (supportConnect == -1 || supportConnect == 0 || ((supportConnect & ECP_C2P_CLIENT_INFO.ECP_SUPPORT_CONNECT_ADB) == ECP_C2P_CLIENT_INFO.ECP_SUPPORT_CONNECT_ADB || (supportConnect & ECP_C2P_CLIENT_INFO.ECP_SUPPORT_CONNECT_AOA) == ECP_C2P_CLIENT_INFO.ECP_SUPPORT_CONNECT_AOA));
    }

    /**
     * Accepts either of the two Wi-Fi bits.
     */
    public static boolean supportWifiConnect(int supportConnect) {
        return (supportConnect == -1 || supportConnect == 0 || ((supportConnect & ECP_C2P_CLIENT_INFO.ECP_SUPPORT_CONNECT_WIFI) == ECP_C2P_CLIENT_INFO.ECP_SUPPORT_CONNECT_WIFI || (supportConnect & ECP_C2P_CLIENT_INFO.ECP_SUPPORT_CONNECT_ANDROID_WIFI) == ECP_C2P_CLIENT_INFO.ECP_SUPPORT_CONNECT_ANDROID_WIFI));
    }

    public static boolean supportWifiDirectConnect(int supportConnect) {
        return (supportConnect == -1 || supportConnect == 0 || (supportConnect & ECP_C2P_CLIENT_INFO.ECP_SUPPORT_CONNECT_WIFIDIRECT) == ECP_C2P_CLIENT_INFO.ECP_SUPPORT_CONNECT_WIFIDIRECT);
    }

    /**
     * Unlike the connect-mask checks above, a function mask of 0 means unsupported here.
     */
    public static boolean supportBleConnect() {
        int supportFunction = SpUtil.getSupportFunction(getDefaultSupportFunction());
        return (supportFunction != 0 && (supportFunction & ECP_C2P_CLIENT_INFO.ECP_SUPPORT_FUNCTION_BLE_CONNECT) == ECP_C2P_CLIENT_INFO.ECP_SUPPORT_FUNCTION_BLE_CONNECT);
    }

    /**
     * There is no zero guard, but a mask of 0 still gives false because no bit is set.
     */
    public static boolean isSupportBTCallByHU() {
        int supportFunction = SpUtil.getSupportFunction(getDefaultSupportFunction());
        boolean isSupport = (supportFunction & ECP_C2P_CLIENT_INFO.ECP_SUPPORT_FUNCTION_BT_CALL_BY_HU) == ECP_C2P_CLIENT_INFO.ECP_SUPPORT_FUNCTION_BT_CALL_BY_HU;
        L.d(TAG, "isSupportBTCallByHU: supportFunction=" + supportFunction + " ,result=" + isSupport);
        return isSupport;
    }

    /**
     * True when the persisted connect mask allows Wi-Fi Direct, which includes the unconfigured -1
     * and 0, or when the QR function bit is set.
     */
    public static boolean supportWifiDirectFunc() {
        boolean needconnect = supportWifiDirectConnect(getSupportConnect());
        boolean qrmode = supportQrConnect();
        needconnect = needconnect || qrmode;
        L.d(TAG, "supportWifiDirectFunc: " + needconnect);
        return needconnect;
    }

    public static boolean supportQrConnect() {
        int supportFunction = SpUtil.getSupportFunction(getDefaultSupportFunction());
        return (supportFunction != 0 && ((supportFunction & ECP_C2P_CLIENT_INFO.ECP_SUPPORT_FUNCTION_WIFI_QR_CONNECT) == ECP_C2P_CLIENT_INFO.ECP_SUPPORT_FUNCTION_WIFI_QR_CONNECT));
    }

    public static boolean supportEPFileFunction() {
        int supportFunction = SpUtil.getSupportFunction(getDefaultSupportFunction());
        return (supportFunction != 0 && ((supportFunction & ECP_C2P_CLIENT_INFO.ECP_SUPPORT_FUNCTION_FILE_TRANSPORT) == ECP_C2P_CLIENT_INFO.ECP_SUPPORT_FUNCTION_FILE_TRANSPORT));
    }

    public static boolean supportBtAutoPairViaPhone() {
        int supportFunction = SpUtil.getSupportFunction(getDefaultSupportFunction());
        return (supportFunction != 0 && ((supportFunction & ECP_C2P_CLIENT_INFO.ECP_SUPPORT_FUNCTION_BT_AUTO_PAIR_VIA_PHONE) == ECP_C2P_CLIENT_INFO.ECP_SUPPORT_FUNCTION_BT_AUTO_PAIR_VIA_PHONE));
    }

    /**
     * Reads the client info of the service's PXCForCar rather than this instance; false when it
     * has none.
     */
    public static boolean isWifiTransportType() {
        ECP_C2P_CLIENT_INFO client_info = PXCService.getInstance(MainApplication.getInstance())
                .getPXCForCar().getClientInfo();
        if (client_info != null) {
            return client_info.isWifiTransportType();
        }
        return false;
    }

    public static int getTransportType() {
        return SpUtil.getInt(MainApplication.getInstance(), "transportType", 0);
    }

    /**
     * The isFord build returns a fixed mask; SDK builds ask their configuration, passing -1 as the
     * fallback; all other builds use -1.
     */
    public static int getDefaultSupportConnect() {
        if (BuildConfigBridge.getImpl().isFord()) {
            return 3;
        }
        if (BuildConfigBridge.getImpl().isSdk()) {
            return BuildConfigBridge.getImpl().getSdkSupportConnect(DEFAULT_SUPPORT_CONNECT);
        }
        return DEFAULT_SUPPORT_CONNECT;
    }

    public static int getSupportConnect() {
        // A persisted mask overrides the build default.
        return SpUtil.getSupportConnect(getDefaultSupportConnect());
    }

    /**
     * The same build order as getDefaultSupportConnect, applied to the function mask with 0 as the
     * fallback.
     */
    public static int getDefaultSupportFunction() {
        if (BuildConfigBridge.getImpl().isFord()) {
            return 0x80;//添加福特定制功能
        }
        if (BuildConfigBridge.getImpl().isSdk()) {
            return BuildConfigBridge.getImpl().getSdkSupportFunction(DEFAULT_SUPPORT_FUNCTION);
        }
        return DEFAULT_SUPPORT_FUNCTION;
    }

    /**
     * These channel checks compare exactly and are case-sensitive, unlike the equalsIgnoreCase
     * checks elsewhere, and are false without client info.
     */
    public boolean channelSD14() {
        return mClientInfo != null && "5414".equals(mClientInfo.getChannel());
    }

    public boolean channelSD17() {
        return mClientInfo != null && "5417".equals(mClientInfo.getChannel());
    }

    public boolean channelSD18() {
        return mClientInfo != null && "5418".equals(mClientInfo.getChannel());
    }

    public boolean channelLATD05() {
        return mClientInfo != null && "34505".equals(mClientInfo.getChannel());
    }

    public boolean channelDDP01() {
        return mClientInfo != null && "39201".equals(mClientInfo.getChannel());
    }

    public boolean channelJSBD28() {
        return mClientInfo != null && "29128".equals(mClientInfo.getChannel());
    }

    public boolean channelJSBD30() {
        return mClientInfo != null && "29130".equals(mClientInfo.getChannel());
    }

    /**
     * Without client info the channel is the empty string, which matches none of the three
     * excluded codes, so the result is true.
     */
    public boolean isSpeakOKWhenSlaverCmdExecute() {
        String linkChannel = mClientInfo != null ? mClientInfo.getChannel() : "";
        boolean speak = !"30206".equalsIgnoreCase(linkChannel)
                && !"30204".equalsIgnoreCase(linkChannel)
                && !"4714".equalsIgnoreCase(linkChannel);
        return speak;
    }

    /**
     * Reports the rate and channel held by the shared start-command instance, which are the values
     * last set by startCarMICRecord; recordStart may therefore be called both there and here.
     */
    public void onStartMicRecordSucceed() {
        ECP_P2C_START_CAR_MICRECORD startRecord = ECP_P2C_START_CAR_MICRECORD.getInstance(mContext);
        RecordCallBack callback = mMicrecordDataInstance.getRecordCallBack();
        if (callback != null) {
            callback.recordStart(startRecord.getDefaultSampleRate(), startRecord.getDefaultChannel());
        }
        if (mPxcCallback != null) {
            mPxcCallback.onStartMicRecordSucceed();
        }
    }

    /**
     * Reports foreground whenever the link is down, whatever the stored flag says.
     */
    public boolean isForegroundState() {
        if (isConnecting()) {
            return isForegroundState;
        }
        return true;
    }

    public boolean isDisableVR() {
        if (mClientInfo != null) {
            return mClientInfo.isDisableVR();
        }
        return false;
    }

    public boolean isSupportMediaTransportViaEC() {
        return (mClientInfo != null) && mClientInfo.isSupportMediaTransportViaEC();
    }

    public void switchEc2MainPage(String reason) {
        L.d(TAG, "switchEc2MainPage :" + reason);
        // Uses the shared instance of this command, while the background and front switches build
        // a new command each time.
        addSendCmdIfConnected(ECP_P2C_SWITCH_TO_SYSTEM_MAIN_PAGE.getInstance(mContext));
    }

    public void switchEc2Background(String reason) {
        L.d(TAG, "switchEc2Background :" + reason + " isDataReceiving: " + MediaProjectService.isDataReceiving());
        addSendCmdIfConnected(new ECP_P2C_SWITCH_FENNORA_TO_BACKGROUND(mContext));
    }

    public void switchEc2Front(String reason) {
        L.d(TAG, "switchEc2Front :" + reason);
        // These three channel checks are all false without client info, so the skip happens only
        // when a client with one of those channels is present.
        if (channelSD14() || channelSD17() || channelSD18()) {
            if (mClientInfo == null) {
                L.e(TAG, "skip switchEc2Front :" + reason + " CLIENT_INFO is null");
            } else {
                L.w(TAG, "skip switchEc2Front :" + reason + " channel: " + mClientInfo.getChannel());
            }
            return;
        }
        addSendCmdIfConnected(new ECP_P2C_SWITCH_FRONT(mContext));
    }

    public void setPhoneTTSAudioDownload2Car(boolean phoneTTSAudioDownload2Car) {
        this.phoneTTSAudioDownload2Car = phoneTTSAudioDownload2Car;
    }

    public void setPhoneVRAudioDownload2Car(boolean phoneVRAudioDownload2Car) {
        this.phoneVRAudioDownload2Car = phoneVRAudioDownload2Car;
    }

    public void setPhoneIMAudioDownload2Car(boolean phoneIMAudioDownload2Car) {
        this.phoneIMAudioDownload2Car = phoneIMAudioDownload2Car;
    }

    public void setPhoneMusicAudioDownload2Car(boolean phoneMusicAudioDownload2Car) {
        this.phoneMusicAudioDownload2Car = phoneMusicAudioDownload2Car;
    }

    public void setAutoChangeMusicOverBluetooth(boolean autoChangeMusicOverBluetooth) {
        this.autoChangeMusicOverBluetooth = autoChangeMusicOverBluetooth;
    }

    @Override
    @Nullable
    public String dump() {
        // Lists each register command on its own line with a PauseMusic marker where set, after
        // the base dump and the client info.
        StringBuilder sb = new StringBuilder();
        if (cmdsDataList != null) {
            sb.append("\nCar cmds:");
            for (ECP_C2P_CAR_SUPPORT_CMDS.CMDS_DATA data : cmdsDataList) {
                sb.append(data.getRegCmd());
                sb.append(data.getPauseMusic() ? "[PauseMusic]" : "");
                sb.append("\n");
            }
        }
        return "CAR:" + super.dump() + "\nClient:" + mClientInfo + "\n" + sb;
    }

    @Deprecated
    public void setRoundScreenPos(@Nullable ECP_C2P_CAR_ROUND_SCREEN_MIRROR_POS.RoundScreenPos roundScreenPos) {
        this.roundScreenPos = roundScreenPos;
    }

    @Deprecated
    @Nullable
    public ECP_C2P_CAR_ROUND_SCREEN_MIRROR_POS.RoundScreenShowParams getRoundScreenShowParams() {
        // Returns null without a position; a stored showParams wins, and otherwise a new object is
        // built on every call without being kept.
        if (roundScreenPos != null) {
            if (showParams != null) {
                return showParams;
            }
            return new ECP_C2P_CAR_ROUND_SCREEN_MIRROR_POS.RoundScreenShowParams(roundScreenPos);
        }
        return null;
    }

    public void setForegroundState(boolean foregroundState) {
        isForegroundState = foregroundState;
    }

    public String getCarVersion() {
        if (mClientInfo != null) {
            return mClientInfo.getCarVersion();
        }
        // Empty string rather than null when no client is known.
        return "";
    }

    public boolean isLC_Project() {
        return isLC_Project(mContext);
    }

    public boolean isJCDZ_Project() {
        return "21304".equals(ChannelUtil.getLinkChannel(mContext));
    }

    /**
     * Uses the locally stored link channel, not the client's, and matches any of four codes
     * ignoring case.
     */
    public static boolean isLC_Project(Context c) {
        String channel = ChannelUtil.getLinkChannel(c);
        return "321".equalsIgnoreCase(channel)
                || "328".equalsIgnoreCase(channel)
                || "331".equalsIgnoreCase(channel)
                || "333".equalsIgnoreCase(channel);
    }

    public static boolean isLY10_Project(Context c) {
        String channel = ChannelUtil.getLinkChannel(c);
        return "2810".equalsIgnoreCase(channel);
    }

    public boolean isYKT_XX_Project() {
        return isYKT_XX_Project(mContext);
    }

    /**
     * Needs exactly five characters starting with "266": "26601" gives true and "2660" gives false
     * because of its length; a null channel gives false.
     */
    public static boolean isYKT_XX_Project(Context c) {
        String channel = ChannelUtil.getLinkChannel(c);
        if (channel != null && channel.length() == 5) {
            return channel.startsWith("266");
        }
        return false;
    }

    public static boolean isJiZhiProject() {
        String channel = ChannelUtil.getLinkChannel(MainApplication.getInstance());
        return "29123".equalsIgnoreCase(channel) || "29125".equalsIgnoreCase(channel);
    }

    public static boolean isJSBD_Project(Context c) {
        String channel = ChannelUtil.getLinkChannel(c);
        return "29101".equalsIgnoreCase(channel)
                || "29102".equalsIgnoreCase(channel)
                || "29110".equalsIgnoreCase(channel);
    }

    /**
     * True when either the LC or the JSBD channel group matches.
     */
    public static boolean isJSDB_LC_Project(Context c) {
        return isLC_Project(c)
                || isJSBD_Project(c);
    }

    /**
     * These two compare a channel passed in by the caller rather than a stored one.
     */
    public static boolean isBXDQ08Project(String channel) {
        return "66660008".equalsIgnoreCase(channel);
    }

    public static boolean isBXDQ56Project(String channel) {
        return "66660056".equalsIgnoreCase(channel);
    }

    public boolean isJSDB_LC_Project() {
        return isJSDB_LC_Project(mContext);
    }

    public ProjectionType getChannelMirrorType() {
        return mProjectionScreenType;
    }

    /**
     * An NI connect type gives VIRTUAL_MAP and a fixed true mirror gives TRUE_MIRROR; everything
     * else gives SPLIT_SCREEN. Only VIRTUAL_MAP and SPLIT_SCREEN are persisted as the default, and
     * the true-mirror path returns without writing. mCarConnectType must already be set, as
     * inferProjectionScreenType arranges.
     */
    @NonNull
    public final ProjectionType calculateRecommendType() {
        if (mCarConnectType == ConnectType.NI) {
            final ProjectionType defaultType = ProjectionType.VIRTUAL_MAP;
            SpUtil.put(mContext, "KEY_DEFAULT_PROJECTION_SCREEN_TYPE_62", defaultType.value());
            return defaultType;
        }

        if (isFixTrueMirror()) {
            return ProjectionType.TRUE_MIRROR;
        }
        //其余机型投射模式默认为半屏
        final ProjectionType defaultType = ProjectionType.SPLIT_SCREEN;
        SpUtil.put(mContext, "KEY_DEFAULT_PROJECTION_SCREEN_TYPE_62", defaultType.value());
        return defaultType;
    }

    @NonNull
    public final ConnectType calculateCarConnectType() {
        if (mClientInfo != null) {
            return mClientInfo.calculateCarConnectType();
        }
        // With no client info the connect type is STANDARD.
        return ConnectType.STANDARD;
    }

    /**
     * All three mode checks compare the stored projection type, so they are false until
     * inferProjectionScreenType has run.
     */
    public boolean isVirtualMap() {
        return getChannelMirrorType() == ProjectionType.VIRTUAL_MAP;
    }

    public boolean isCoverMode() {
        return getChannelMirrorType() == ProjectionType.SPLIT_SCREEN;
    }

    public boolean isMirrorMode() {
        return getChannelMirrorType() == ProjectionType.TRUE_MIRROR;
    }

    /**
     * Checked in order: a pipe SDK without true-mirror support gives false; an SDK with it gives
     * true. Then a floating-mirror client on a float-mirror build, or a client with mirror mode 2,
     * gives true unless projection permission is denied. Anything else gives false.
     */
    public boolean isFixTrueMirror() {
        //sdk判断是否支持真镜像，通过则为真镜像，不通过继续走产品兼容
        if (BuildConfigBridge.getImpl().isPipeSdk() &&
                !BuildConfigBridge.getImpl().supportTrueMirrorMode()) {
            return false;
        }

        if (BuildConfigBridge.getImpl().isSdk() && BuildConfigBridge.getImpl().supportTrueMirrorMode()) {
            return true;
        }

        if (mClientInfo != null
                && mClientInfo.isSupportFloatingMirror()
                && BuildConfigBridge.getImpl().isPxcFloatMirror()) {
            return !MirrorUtils.denyProjectionPermission();
        }

        if (mClientInfo != null
                && mClientInfo.getMirrorMode() == 2) {
            return !MirrorUtils.denyProjectionPermission();
        }
        return false;
    }

    //车机是否要求真镜像
    public boolean isEcTrueMirror() {
        // Mirror mode 2 alone decides here, with none of the build or permission checks used by
        // isFixTrueMirror.
        return mClientInfo != null
                && mClientInfo.getMirrorMode() == 2;
    }

    /**
     * Bits 0, 1 and 2 of the client's mask disable the call, music and message pages in this mode.
     * A mask of 5, for example, disables call and message but not music.
     */
    public boolean isDisableInRVMapForCallPhone() {
        final boolean disable = mClientInfo != null
                && (mClientInfo.getDisablePageInRVMap() & 1) == 1;
        return disable;
    }

    public boolean isDisableInRVMapForMusic() {
        final boolean disable = mClientInfo != null
                && (mClientInfo.getDisablePageInRVMap() & 2) == 2;
        return disable;
    }

    public boolean isDisableInRVMapForMessage() {
        final boolean disable = mClientInfo != null
                && (mClientInfo.getDisablePageInRVMap() & 4) == 4;
        return disable;
    }

    /**
     * Null until inferProjectionScreenType runs; every product check below is then false.
     */
    public ConnectType getConnectType() {
        return mCarConnectType;
    }

    public boolean isStandardProduct() {
        return mCarConnectType == ConnectType.STANDARD;
    }

    public boolean isDAProduct() {
        return mCarConnectType == ConnectType.DA;
    }

    public boolean isTWICCProduct() {
        return mCarConnectType == ConnectType.TWICC;
    }

    public boolean isFWNCCProduct() {
        return mCarConnectType == ConnectType.FWNCC;
    }

    public boolean isNiProduct() {
        return mCarConnectType == ConnectType.NI;
    }

    public int getDisplayProductType(int displayId) {
        if (mClientInfo != null) {
            return mClientInfo.getDisplayProductType(displayId);
        }
        // 0 is returned for any display when no client is known.
        return 0;
    }

    public boolean isLHU() {
        return mCarConnectType == ConnectType.LIGHT_VEHICLE_ENGINE;
    }

    /**
     * Under the queue lock, it removes every queued audio-stop command whose audio type matches
     * the argument, including the argument itself if it is queued, and calls onRemove on each.
     * Matches are collected first and removed in a second pass because removing inside the
     * for-each over the queue would break that iteration.
     */
    public void removeNotSendFromQueue(ECP_P2C_AUDIO_STOP audioStop) {
        synchronized (mCmdQueue) {
            List<SendCmdProcessor> removeList = new ArrayList<>();
            for (SendCmdProcessor processor : mCmdQueue) {
                if (processor instanceof ECP_P2C_AUDIO_STOP) {
                    ECP_P2C_AUDIO_STOP p2cAudioStop = (ECP_P2C_AUDIO_STOP) processor;
                    if (audioStop.getAudioType() == p2cAudioStop.getAudioType()) {
                        removeList.add(processor);
                    }
                }
            }

            for (SendCmdProcessor processor : removeList) {
                mCmdQueue.remove(processor);
                processor.onRemove();
            }
        }
    }

    @Override
    public synchronized void onConnect() {
        // The callback hears about the connection before the base class handles it.
        mPxcCallback.onPxcForCarConnectChanged(true);
        super.onConnect();
    }

    @Override
    public void onControlThreadQuit(long threadId) {
        // Other control threads quitting leave the client info alone; only the owner recorded by
        // setClientInfo clears it.
        if (mClientInfoThreadId == threadId) {
            mClientInfo = null;
            mClientInfoThreadId = -1;
            mPxcCallback.onClientInfoConnectionDisconnect();
            L.d(TAG, "clear client info!");
        }
    }

    @Override
    public synchronized void onDisconnect() {
        // The callback is told first; then TLS and its token are reset, mirroring on the RV side
        // is turned off, audio and mic state are cleared and reset runs, with base handling last.
        mPxcCallback.onPxcForCarConnectChanged(false);
        PXCService.getInstance(MainApplication.getInstance()).setTLSEnable(false);
        PXCService.tokenTls = 0;
        PXCService.getInstance(mContext).getPXCForRV().setMirrorState(false);
        disablePhoneAudioDownload2Car();
        mMicrecordDataInstance.release();
        reset();
        super.onDisconnect();
    }

    public Boolean isEcAutoStart() {
        return mIsEcAutoStart;
    }

    public void setEcAutoStart(boolean b) {
        mIsEcAutoStart = b;
    }

    public boolean isCarReversing() {
        return mCarReversing;
    }

    public void setCarReversing(boolean carReversing) {
        this.mCarReversing = carReversing;
    }

    /**
     * Runs an echo check on its own thread. Each frame is a 4-byte little-endian length, a 16-byte
     * MD5 digest and a body. It sends a random body, reads one frame back and checks that frame's
     * digest against its body. The loop stops on disconnect, a closed socket, a bad length, a read
     * failure, a digest mismatch or an exception, and the socket is closed in every case.
     */
    public void startTestThread(final Socket newSocket) {
        new Thread("send test " + newSocket.getRemoteSocketAddress()) {
            @Override
            public void run() {
                byte[] head = new byte[4];
                ByteBuffer buff = ByteBuffer.wrap(head);
                buff.order(ByteOrder.LITTLE_ENDIAN);

                byte[] md5Received = new byte[16];

                // One 1 MiB buffer is reused both for sending and for receiving.
                byte[] body = new byte[1024 * 1024];
                ByteBuffer bodyBuff = ByteBuffer.wrap(body);
                bodyBuff.order(ByteOrder.LITTLE_ENDIAN);
                IntBuffer intBuffer = bodyBuff.asIntBuffer();

                Random random = new Random();
                OutputStream os = null;
                InputStream is = null;
                try {
                    os = newSocket.getOutputStream();
                    is = newSocket.getInputStream();
                    sendLoop:
                    while (isConnecting() && !newSocket.isClosed()) {
                        // nextInt gives 0 to 1048575; draws under 512 are discarded and a new
                        // length is drawn.
                        int buffLength = random.nextInt(1024 * 1024);
                        if (buffLength < 512) {
                            continue;
                        }

                        intBuffer.rewind();
                        int num = random.nextInt();
                        // Writes whole ints while i < buffLength - 4. For buffLength 1000 that is
                        // 249 ints, or 996 bytes, and the last 4 bytes keep earlier contents; the
                        // digest covers all 1000 bytes, so it still matches what is sent.
                        for (int i = 0; i < buffLength - 4; i += 4) {
                            intBuffer.put(num);
                        }
                        MessageDigest md5 = MessageDigest.getInstance("MD5");
                        md5.update(body, 0, buffLength);
                        byte[] md5Sended = md5.digest();

                        // The absolute putInt leaves the buffer position alone, so the same head
                        // array can be filled again by the receive below.
                        buff.putInt(0, buffLength);
                        os.write(head);
                        os.write(md5Sended);
                        os.write(body, 0, buffLength);
                        os.flush();

                        if (!CmdBaseHead.receiveByteArray(is, 4, head)) {
                            L.e(TAG, "receive head error!");
                            return;
                        }
                        // Reads the peer's length from the head array just refilled, in the same
                        // little-endian order.
                        int receiveLength = buff.getInt(0);
                        // The accepted range is 16 to 1048576. This keeps the body inside the 1
                        // MiB array, and 1048576 is 1024 * 1024.
                        if (receiveLength < 16 || receiveLength > (1024 * 1024)) {
                            L.e(TAG, "receive wrong data length:" + receiveLength);
                            break;
                        }

                        if (!CmdBaseHead.receiveByteArray(is, 16, md5Received)) {
                            L.e(TAG, "receive md5 error!");
                            break;
                        }
                        if (!CmdBaseHead.receiveByteArray(is, receiveLength, body)) {
                            L.e(TAG, "receive data error!");
                            break;
                        }

                        md5 = MessageDigest.getInstance("MD5");
                        md5.update(body, 0, receiveLength);
                        byte[] md5oldReceived = md5.digest();
                        // Any differing byte ends the outer loop through the label, not just this
                        // comparison loop.
                        for (int i = 0; i < md5oldReceived.length; i++) {
                            if (md5oldReceived[i] != md5Received[i]) {
                                L.e(TAG, "receive data error!");
                                break sendLoop;
                            }
                        }
                    }
                } catch (Exception e) {
                    L.e(TAG, e);
                } finally {
                    try {
                        newSocket.close();
                    } catch (IOException e) {
                    }
                }
            }
        }.start();
    }

    /**
     * 与1.0.1比较车机PXC版本，判断控制通道是否支持心跳
     */
    public boolean isCtrlSupportHeartBeat() {
        // With no client info or no reported version, the answer is false without any comparison.
        if (null == mClientInfo) {
            return false;
        }
        String pxcVersion = mClientInfo.getPxCVersion();
        if (pxcVersion == null) {
            return false;
        }
        return mClientInfo.comparePxcVersion(pxcVersion, "1.0.1");
    }

    /**
     * Clears the audio, HUD and phone-message flags, restores the icon limit of 19 and drops the
     * full command list and round-screen data. It leaves client info, the automatic Bluetooth
     * switch, the page and global command lists, and the foreground state untouched.
     */
    public void reset() {
        phoneTTSAudioDownload2Car = false;
        phoneVRAudioDownload2Car = false;
        phoneIMAudioDownload2Car = false;
        phoneMusicAudioDownload2Car = false;
        phoneHUDDownload2Car = false;
        phoneRoadPictureDownload2Car = false;
        enableDownloadLaneGuidancePicture = false;
        hudMaxNaviIcon = 19;
        cmdsDataList = null;
        mIsEcAutoStart = null;
        roundScreenPos = null;
        showParams = null;
        enabledPhoneMsg = false;
    }

    @Override
    public void release() {
        reset();
        super.release();
    }

    public static boolean isFactoryInstall() {
        // The stored flavor defaults to 4; only a stored value of 2 counts.
        int flavor = SpUtil.getInt(MainApplication.getInstance(), "sp_flavor", 4);
        return flavor == 2;
    }

    @Override
    public String toString() {
        return "PXCForCar";
    }

    /**
     * Always false, whatever arguments are passed.
     */
    public boolean needSwitchConnectType(int newType, String using) {
        return false;
    }

    /**
     * Clears the flag on the service's PXCForCar, not on a reference held by whoever scheduled it.
     */
    public static class SetShortFocusLoss extends RunnableWithName {
        public SetShortFocusLoss() {
            super("setShotFocusLoss");
        }

        @Override
        public void run() {
            PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().isShotFocusLoss = false;
        }
    }

    /**
     * Any pending clear is cancelled first, so calling with true again restarts the 3000 ms
     * window, and calling with false cancels it. Example: true at t=0 and true again at t=2000
     * means the flag clears at t=5000, not t=3000.
     */
    public void setShotFocusLoss(boolean isLoss) {
        L.d(TAG, "setShotFocusLoss = " + isLoss);
        this.isShotFocusLoss = isLoss;
        CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(loss);
        if (isLoss) {
            CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(loss, 3000);
        }
    }

    public boolean isShotFocusLoss() {
        return isShotFocusLoss;
    }

    /**
     * 车机的驾驶模式
     */
    public ECP_C2P_CAR_INFO.CarDrivingModeStatus getDrivingMode() {
        // Falls back to Undefine when no car-info receiver is present.
        return mCarInfo != null ?
                mCarInfo.getDrivingMode() : ECP_C2P_CAR_INFO.CarDrivingModeStatus.Undefine;
    }

    @Override
    public void onCtrlPipeConnected(boolean connected) {
        // Only records the state; nothing else reacts to it here.
        this.onC2PConnected.set(connected);
    }


    public boolean isC2PConnected() {
        return onC2PConnected.get();
    }

    /**
     * 左舵右舵，未知时为-1
     */
    public int getSteeringMode() {
        return mClientInfo != null ?
                mClientInfo.getSteeringMode() : -1;
    }

    public boolean isEnabledPhoneMsg() {
        return enabledPhoneMsg;
    }

    public void setEnabledPhoneMsg(boolean enabledPhoneMsg) {
        this.enabledPhoneMsg = enabledPhoneMsg;
    }
}
