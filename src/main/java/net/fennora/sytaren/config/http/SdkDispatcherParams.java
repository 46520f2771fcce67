/*
 * Holds only constants, with no behaviour: int codes for connection types and navigation modes,
 * plus String keys. A private constructor and a single INSTANCE keep callers from making further
 * objects.
 */
package net.fennora.sytaren.config.http;

import org.jetbrains.annotations.NotNull;

public final class SdkDispatcherParams {
    /**
     * Connection-type codes run consecutively from 1 to 5. Each must stay distinct, because a
     * caller comparing codes cannot tell duplicates apart.
     */
    public static final int SUPPORT_USB_CONNECT = 1;
    public static final int SUPPORT_AP_CONNECT = 2;
    public static final int SUPPORT_BLE_CONNECT = 3;
    public static final int SUPPORT_WLAN_CONNECT = 4;
    public static final int SUPPORT_SCAN_CONNECT = 5;

    /**
     * The default navigation mode is -1, while the specific modes are 101, 102 and 104, so 103 is
     * unused in this set.
     */
    public static final int SUPPORT_NAVI_MODE_DEFAULT = -1;
    public static final int SUPPORT_NAVI_MODE_MOTO_ONLY = 101;
    public static final int SUPPORT_NAVI_MODE_BICYCLE_ONLY = 102;
    public static final int SUPPORT_NAVI_MODE_ELE_BIKE_ONLY = 104;

    /**
     * KEY_CHANNELS and KEY_CHANNEL hold the same string, channels, so both address the same field;
     * changing only one would split them apart.
     */
    public static final @NotNull String KEY_CHANNELS = "channels";
    public static final @NotNull String KEY_SUPPORT_GROUP = "supportGroup";
    public static final @NotNull String KEY_CONNECT_TYPE = "connectType";
    public static final @NotNull String KEY_ANTI_DISCONNECTION = "antiDisconnection";
    public static final @NotNull String KEY_IS_VALID = "isValid";
    public static final @NotNull String KEY_IS_EXPIRED = "isExpired";
    public static final @NotNull String KEY_SUPPORT_NAVI_MODE = "supportNaviMode";
    public static final @NotNull String KEY_SUPPORT_BAIDU_NAVI_MODE = "supportBaiduNaviMode";
    public static final @NotNull String KEY_SUPPORT_HUD = "supportHUD";
    public static final @NotNull String KEY_FLAVORS = "flavors";
    public static final @NotNull String KEY_CHANNEL = "channels";
    public static final @NotNull String KEY_SUPPORT_SPEECH_FUNCTION = "supportSpeechFunction";
    public static final @NotNull String KEY_SPEECH_PHONE_SPEECH = "supportPhoneSpeech";
    /**
     * The two verify-flavor keys are spelled differently, isSupportVerifyFlavor and
     * supportVerifyFlavor, so they name separate fields.
     */
    public static final @NotNull String KEY_SUPPORT_VERIFY_FLAVOR = "isSupportVerifyFlavor";
    public static final @NotNull String KEY_SUPPORT_VERIFY_FLAVOR_2 = "supportVerifyFlavor";
    public static final @NotNull String KEY_TALKIE_PROJECT = "talkieProject";
    public static final @NotNull String KEY_IS_SUPPORT_YOUTUBE = "isSupportYoutube";
    public static final @NotNull String KEY_IS_SUPPORT_GOOGLE_MAP = "isSupportGoogleMap";
    public static final @NotNull String KEY_IS_SUPPORT_MAPBOX = "isSupportMapbox";
    public static final @NotNull String KEY_IS_CHECK_MAPBOX_PSN = "isCheckMapboxPSN";
    /**
     * Constant names do not always match their strings: this key's string begins with support
     * rather than isCheck, and KEY_SPEECH_PHONE_SPEECH holds supportPhoneSpeech.
     */
    public static final @NotNull String KEY_IS_CHECK_AMAP_PSN = "supportAmapPSN";
    public static final @NotNull String KEY_IS_CHECK_GOOGLE_PSN = "isCheckGoogleMapsPSN";
    public static final @NotNull String KEY_IS_SUPPORT_SPOTIFY = "isSupportSpotify";
    public static final @NotNull String KEY_IS_SUPPORT_VOICE = "isSupportVoice";
    public static final @NotNull String KEY_IS_SUPPORT_TRACK_GROUP = "isSupportTrackGroup";

    /**
     * Every other member is static, so this single instance carries no state of its own.
     */
    public static final @NotNull SdkDispatcherParams INSTANCE = new SdkDispatcherParams();

    private SdkDispatcherParams() {}
}
