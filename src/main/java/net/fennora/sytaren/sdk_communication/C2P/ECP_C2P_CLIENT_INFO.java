/*
 * Turns the head unit's client-info command into a populated object, checks the reported flavor
 * against the running app, and builds the phone's JSON reply. process() decodes the JSON payload
 * into the public fields and fills in defaults for absent keys. It derives the screen shape, the
 * P2P transport and the merged function mask, then returns whatever verifyFlavor decides.
 * verifyFlavor picks verifyFlavorSuccess or verifyFlavorFailure. On success, this object goes to
 * the callback and to PXCForCar, and several values are saved through SpUtil. reply() is a
 * separate step that reads the parsed fields, so it needs a prior process() to send meaningful
 * data.
 */
package net.fennora.sytaren.sdk_communication.C2P;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.Constant;
import net.fennora.sytaren.common.base.ConnectType;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.SplitMirrorManager;
import net.fennora.sytaren.common.base.SplitMirrorManagerInterface;
import net.fennora.sytaren.common.control.PhoneControlCarManager;
import net.fennora.sytaren.common.debug.AppUtil;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.sdk_communication.EcSdkManager;
import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;
import net.fennora.sytaren.sdk_communication.SAELicenseHelper;
import net.fennora.sytaren.utils.BluetoothUtil;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.FileStorageManager;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.ProjectConfigUtil;
import net.fennora.sytaren.utils.PxcUtils;
import net.fennora.sytaren.utils.RSAUtil;
import net.fennora.sytaren.utils.SpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Processor for command 0x00010010. process() fills the fields and its return code comes from
 * flavor verification. The same instance is then handed to mPxcCallback and
 * PXCForCar.setClientInfo, so the values parsed here are what the rest of the session reads
 * through the accessors below.
 */
public class ECP_C2P_CLIENT_INFO extends ReceiveCmdProcessor {

    /**
     * 连接类型：Android USB ADB
     */
    public static final int ECP_TRANSPORT_ANDROID_USB_ADB = 0;
    /**
     * 连接类型：Android TCP
     */
    public static final int ECP_TRANSPORT_ANDROID_WIFI = 2;
    /**
     * 连接类型：Android USB AOA
     */
    public static final int ECP_TRANSPORT_ANDROID_USB_AOA = 1;
    /**
     * 连接类型：iOS USB libimobiledevice
     */
    public static final int ECP_TRANSPORT_IOS_USB_MUX = 5;
    /**
     * 连接类型：iOS USB EAP
     */
    public static final int ECP_TRANSPORT_IOS_USB_EAP = 3;
    /**
     * 连接类型：iOS TCP
     */
    public static final int ECP_TRANSPORT_IOS_WIFI = 4;
    /**
     * 连接类型：P2P
     */
    public static final int ECP_TRANSPORT_ANDROID_WIFI_P2P = 6;
    /**
     * 安装版
     */
    public static final int ECP_FLAVOR_AE_AFTER_MARKET_INSTALLED = 0;
    /**
     * 台式机
     */
    public static final int ECP_FLAVOR_AE_FACTORY_INSTALLED = 1;
    /**
     * 海外台式机
     */
    public static final int ECP_FLAVOR_AE_OVERSEA_FACTORY_INSTALLED = 2;
    /**
     * 免费版
     */
    public static final int ECP_FLAVOR_AE_FREE = 3;
    /**
     * 海外安装版
     */
    public static final int ECP_FLAVOR_AE_OVERSEA_AFTER_MARKET_INSTALLED = 4;
    /**
     * Flavor codes compared against mFlavor in the switch of checkFlavor(Integer, String). A
     * declared flavor with no case there, such as the value 18, falls through to the final return
     * false unless an earlier bypass accepts it.
     */
    public static final int ECP_FLAVOR_GWM_EC = 16;
    public static final int ECP_FLAVOR_XIANDOU_ORA = 17;
    public static final int ECP_FLAVOR_XIANDOU_HAVAL = 18;
    public static final int ECP_FLAVOR_FORD = 19;
    public static final int ECP_FLAVOR_LITE = 20;
    public static final int ECP_FLAVOR_DLNA = 21;
    /**
     * As an int, 0x80000000 is Integer.MIN_VALUE. verifyFlavor and checkFlavor both accept that
     * value before any package or server check.
     */
    public static final int ECP_FLAVOR_APP_SDK_TEST = 0x80000000;
    /**
     * App-SDK flavors start at 0x10000 and count upward. The sequence jumps from 0x10019 to
     * 0x10020, so the values are not contiguous.
     */
    public static final int ECP_FLAVOR_APP_SDK_CFMOTO = 0x10000;
    public static final int ECP_FLAVOR_APP_SDK_ZEEHO = 0x10001;
    public static final int ECP_FLAVOR_APP_SDK_LIFAN = 0x10002;
    public static final int ECP_FLAVOR_APP_SDK_QIANJIANG = 0x10003;
    public static final int ECP_FLAVOR_APP_SDK_CFMOTO_WWS = 0x10004;
    public static final int ECP_FLAVOR_APP_SDK_ZEEHO_WWS = 0x10005;
    public static final int ECP_FLAVOR_APP_SDK_LXGGX = 0x10006;
    public static final int ECP_FLAVOR_APP_SDK_CHANGAN_ZHYK = 0x10007;
    public static final int ECP_FLAVOR_APP_SDK_GWM05 = 0x10008;
    public static final int ECP_FLAVOR_APP_SDK_LIFAN_PAIFANG = 0x10009;
    public static final int ECP_FLAVOR_APP_SDK_GWMMT = 0x1000A;
    public static final int ECP_FLAVOR_APP_SDK_HAOJIN_LIEBIAN = 0x1000B;
    public static final int ECP_FLAVOR_APP_SDK_SQDT = 0x1000C;
    public static final int ECP_FLAVOR_APP_SDK_JAC_HHB = 0x1000D;
    public static final int ECP_FLAVOR_APP_SDK_YADEA = 0x1000E;
    public static final int ECP_FLAVOR_APP_SDK_BQYYB = 0x1000F;
    public static final int ECP_FLAVOR_APP_SDK_BQN61 = 0x10010;
    public static final int ECP_FLAVOR_APP_SDK_SGW01 = 0x10011;
    public static final int ECP_FLAVOR_APP_SDK_ZSJC = 0x10012;
    public static final int ECP_FLAVOR_APP_SDK_ZFMT = 0x10013;
    public static final int ECP_FLAVOR_APP_SDK_SEN_LAN = 0x10014;
    public static final int ECP_FLAVOR_APP_SDK_BTK01 = 0x10015;
    public static final int ECP_FLAVOR_APP_SDK_DYMT = 0x10016;
    public static final int ECP_FLAVOR_APP_SDK_HQZL = 0x10017;
    public static final int ECP_FLAVOR_APP_SDK_RFSWC = 0x10018;
    public static final int ECP_FLAVOR_APP_SDK_ZONTES = 0x10019;

    public static final int ECP_FLAVOR_APP_SDK_GAC = 0x10020;
    public static final int ECP_FLAVOR_APP_SDK_BDMT = 0x10021;
    public static final int ECP_FLAVOR_APP_SDK_TXJ02 = 0x10022;

    /**
     * 0x10031 shares its low bits with the 0x0031 constant below. Only the 0x10000 prefix
     * separates them, and checkFlavor maps each to its own package test.
     */
    public static final int ECP_FLAVOR_APP_SDK_CFMOTO_RIDESYNC = 0x10031;
    /**
     * These five values sit in 0x30–0x34 without the 0x10000 prefix. They are therefore outside
     * both the AE range 0–4 tested by isAEFlavor and the app-SDK range.
     */
    public static final int ECP_FLAVOR_MOTOFUN_MINI_CHINA = 0x0032;
    public static final int ECP_FLAVOR_MOTOFUN_MINI_OVERSEA = 0x0033;
    public static final int ECP_FLAVOR_MOTOFUN_GY = 0x0034;
    public static final int ECP_FLAVOR_MOTOFUN_CHINA = 0x0030;
    public static final int ECP_FLAVOR_MOTOFUN_OVERSEA = 0x0031;

    /**
     * 未知屏幕类型
     */
    public static final int ECP_CAR_SCREEN_UNKNOWN = 0;
    /**
     * 车机横屏-矩形
     */
    public final static int ECP_CAR_SCREEN_HORIZONTAL = 1;
    /**
     * 车机横屏-环形
     */
    public final static int ECP_CAR_SCREEN_HORIZONTAL_ROUND = 3;
    /**
     * 竖屏-矩形
     */
    public final static int ECP_CAR_SCREEN_VERTICAL = 2;
    /**
     * 竖屏-环形
     */
    public final static int ECP_CAR_SCREEN_VERTICAL_ROUND = 4;
    /**
     * 支持ADB有线连接.
     */
    public static final int ECP_SUPPORT_CONNECT_ADB = 1;
    /**
     * 支持USB_AOA安卓有线连接
     */
    public static final int ECP_SUPPORT_CONNECT_AOA = 2;
    /**
     * 支持Wifi无线连接(固定名称的固定IP).
     */
    public static final int ECP_SUPPORT_CONNECT_WIFI = 4;
    /**
     * 支持P2P无线连接
     */
    public static final int ECP_SUPPORT_CONNECT_WIFIDIRECT = 8;
    /**
     * 支持AirPlay无线连接(通过mDNS自动匹配局域网IP地址)
     */
    public static final int ECP_SUPPORT_CONNECT_AIRPLAY = 0x10;
    /**
     * 支持EAP有线连接互联
     */
    public static final int ECP_SUPPORT_CONNECT_EAP = 0x20;
    /**
     * 支持Multiplexer TCP协议有线连接
     */
    public static final int ECP_SUPPORT_CONNECT_MUX = 0x40;
    /**
     * 支持Lightning扩展坞有线连接
     */
    public static final int ECP_SUPPORT_CONNECT_LIGHTNING = 0x80;
    /**
     * 暂时为了QR二维码的IPhone多连接支持优化 临时保留
     */
    public static final int ECP_SUPPORT_CONNECT_IPHONE_WIFI = 0x100;
    /**
     * 暂时为了QR二维码的通过HU创建热点连接Android优化 临时保留
     */
    public static final int ECP_SUPPORT_CONNECT_ANDROID_WIFI = 0x200;
    /**
     * 支持通过USB端口与车机进行AirPlay互置连接
     */
    public static final int ECP_SUPPORT_CONNECT_USB_AIRPLAY = 0x400;
    /**
     * 支持通过无线与车机进行AirPlay互置连接
     */
    public static final int ECP_SUPPORT_CONNECT_WIFI_AIRPLAY = 0x800;
    /**
     * 倒车影像 非人机交互
     */
    public static final int ECP_SUPPORT_FUNCTION_WEB_CAR_DVR = 0x40000;
    /**
     * 启用安卓多开功能
     */
    public static final int ECP_SUPPORT_FUNCTION_ANDROID_PARALLEL_WORLD = 0x1000;
    /**
     * 启用BLE连接
     */
    public static final int ECP_SUPPORT_FUNCTION_BLE_CONNECT = 0x2000;
    /**
     * 支持 BLE HID
     */
    public static final int ECP_SUPPORT_FUNCTION_BLE_HID = 0x4000;
    /**
     * 支持虚拟仪表功能
     */
    public static final int ECP_SUPPORT_FUNCTION_VIRTUAL_INSTRUMENT = 0x10000;
    /**
     * 启用镜像灵动岛功能
     */
    public static final int ECP_SUPPORT_FUNCTION_MIRROR_OVERLAY = 0x8000;
    /**
     * 支持PhoneControlCar功能。
     */
    public static final int ECP_SUPPORT_FUNCTION_PHONE_CONTROL_CAR = 0x0400;
    /**
     * 支持输入法功能。
     */
    public final static int ECP_SUPPORT_FUNCTION_INPUT = 0x0000001;
    /**
     * 语音唤醒功能。
     */
    public final static int ECP_SUPPORT_FUNCTION_SPEECH_WAKE = 0x0000002;
    /**
     * 语音助手文本展示。
     */
    public final static int ECP_SUPPORT_FUNCTION_VR_TEXT = 0x0000004;
    /**
     * 支持蓝牙音乐功能。
     */
    public final static int ECP_SUPPORT_FUNCTION_BT_MUSIC = 0x0000008;
    /**
     * 支持蓝牙自动切换功能，功能互斥 ECP_SUPPORT_FUNCTION_BT_AUTO_PAIR_VIA_PHONE
     */
    public final static int ECP_SUPPORT_FUNCTION_BT_AUTO_PAIR = 0x0000010;
    /**
     * 支持由热点直接创建连接，功能互斥 ECP_SUPPORT_FUNCTION_WIFI_QR_CONNECT
     */
    @Deprecated
    public static final int ECP_SUPPORT_FUNCTION_HU_HOTSPOT = 0x0000020;
    /**
     * 支持GPS数据的拓展
     */
    public static final int ECP_SUPPORT_FUNCTION_GPS = 0x0000040;
    /**
     * 支持DLAN
     */
    public static final int ECP_SUPPORT_FUNCTION_DLAN = 0x0000200;
    /**
     * 车机支持Wifi二维码直连方式互联
     */
    public static final int ECP_SUPPORT_FUNCTION_WIFI_QR_CONNECT = 0x0000080;
    /**
     * 蓝牙通话由车机直接拨打，由车机通话界面展示，需电话本同步
     */
    public static final int ECP_SUPPORT_FUNCTION_BT_CALL_BY_HU = 0x0000100;
    /**
     * 支持VM悬浮镜像功能
     */
    public static final int ECP_SUPPORT_FUNCTION_PARALLEL_WORLD_FLOATING = 0x01000000;
    /**
     * 支持个人化音效
     */
    public static final int ECP_SUPPORT_FUNCTION_PERSONALIZED_SOUND = 0x02000000;
    /**
     * 支持个人化壁纸
     */
    public static final int ECP_SUPPORT_FUNCTION_PERSONALIZED_WALLPAPER = 0x04000000;
    /**
     * 支持个人化主题
     */
    public static final int ECP_SUPPORT_FUNCTION_PERSONALIZED_THEME = 0x08000000;
    /**
     * 支持个人化小屏窗口
     */
    public static final int ECP_SUPPORT_FUNCTION_PERSONALIZED_SMALL_SCREEN_WINDOW = 0x10000000;
    /**
     * 支持个人化AIPet
     */
    public static final int ECP_SUPPORT_FUNCTION_PERSONALIZED_AI_PET = 0x20000000;
    /**
     * 支持手机端操控车机仪表镜像
     */
    public static final int ECP_SUPPORT_FUNCTION_PHONE_CONTROL_MIRROR = 0x40000000;

    /**
     * 支持多路推流
     */
    public static final int ECP_SUPPORT_FUNCTION_MULT_STREAMS = 0x00020000;
    /**
     * 车机支持使用手机无线代理方式播放iOS媒体生命周期「播放，停止，暂停」等
     */
    public static final int ECP_SUPPORT_FUNCTION_MEDIA_TRANSPORT_VIA_EC = 0x00000800;
    /**
     * 支持 iOS 蓝牙 HID
     */
    public static final int ECP_SUPPORT_FUNCTION_IOS_BT_HID = 0x00400000;

    /**
     * Single bit of mSupportFunction. It is part of getAllSupportFunctionEx, so a head unit that
     * sets it in supportFunctionEx has it echoed back in reply.
     */
    public static final int ECP_SUPPORT_FUNCTION_FILE_TRANSPORT = 0x00100000;

    /**
     * Its doc at ECP_SUPPORT_FUNCTION_BT_AUTO_PAIR marks the two as mutually exclusive. This class
     * stores whatever bits arrive and does not enforce that.
     */
    public static final int ECP_SUPPORT_FUNCTION_BT_AUTO_PAIR_VIA_PHONE = 0x00200000;

    /**
     * Read by isSupportFloatingMirror. It is kept by the reply mask.
     */
    public static final int ECP_SUPPORT_FUNCTION_CAR_MIRROR_FLOATING = 0x00080000;

    /**
     * No accessor here tests this bit. It appears only in getAllSupportFunctionEx, so it is echoed
     * in reply when the head unit sends it.
     */
    public static final int ECP_SUPPORT_FUNCTION_MAX_FPS60 = 0x00800000;

    /**
     * Bits of mCarMicSupportFeature, a mask separate from mSupportFunction. For example, 0x05
     * means echo cancellation plus left-channel record, but not cancellation via phone.
     */
    public static final int ECP_CAR_MIC_SUPPORT_ECHO_CANCELLATION = 0x01;
    public static final int ECP_CAR_MIC_SUPPORT_ECHO_CANCELLATION_VIA_PHONE = 0x02;
    public static final int ECP_CAR_MIC_SUPPORT_LEFT_CHANNEL_RECORD = 0x04;
    public static final String TAG = "ECP_C2P_CLIENT_INFO";
    /**
     * Command id returned by getCMD, which lets the dispatcher route this message type here.
     */
    public static final int CMD = 0x00010010;
    /**
     * lic分离手机需要使用的语音协议。
     */
    public static final int ECP_SPEECH_ENGINE_TXZ = 1;
    /**
     * lic分离手机需要使用的语音协议。
     */
    public static final int ECP_SPEECH_ENGINE_IFY = 2;
    /**
     * 无网模式
     */
    public static final int ECP_SPEECH_ENGINE_IFY_ADVANCED = 2001;
    /**
     * 有网模式
     */
    public static final int ECP_SPEECH_ENGINE_IFY_PRO = 2002;
    /**
     * 蓝牙传输负责触发，蓝牙设备列表相关功能全权有系统负责触发
     */
    public static final int ECP_BLUETOOTH_POLICY_SEND_ALL_DEFAULT_A2DP_CONNECTED = 0;
    /**
     * 蓝牙传输负责触发，蓝牙设备列表相关功能全权有系统负责触发
     */
    public static final int ECP_BLUETOOTH_POLICY_SEND_ALL_DEFAULT_HFP_OR_A2DP_CONNECTED = 1;
    /**
     * Values for mBluetoothPolicy. process stores 0 when bluetoothPolicy is absent.
     */
    public static final int ECP_BLUETOOTH_POLICY_BTN_VALID_WITH_BT_CONNECTED = 2;

    /**
     * 禁止两指放大主画面
     */
    public static final int ECP_DISABLE_PAGEINRVMAP_CALLPHONE = 1;
    /**
     * 禁止双指放大音乐页面
     */
    public static final int ECP_DISABLE_PAGEINRVMAP_MUSIC = 2;
    /**
     * 禁止双指放大信息页面
     */
    public static final int ECP_DISABLE_PAGEINRVMAP_MESSAGE = 4;

    /**
     * Values of mMirrorMode. FIXED_NAVIGATION (1) makes calculateCarConnectType choose
     * ECP_PRODUCT_TYPE_NI when productType is still -1.
     */
    public static final int ECP_MIRROR_MODE_DEFAULT = 0;
    public static final int ECP_MIRROR_MODE_FIXED_NAVIGATION = 1;
    public static final int ECP_MIRROR_MODE_TYPE_SCREEN_MIRROR = 2;

    /**
     * Single-bit QR actions, combined with OR. The static helpers near the end test three of them
     * on a supportConnect mask that the caller passes in.
     */
    public static final int QR_ACTION_DEFAULT = 0;
    public static final int QR_ACTION_WIFI_AP_MODE_CUSTOMIZED = 1;
    public static final int QR_ACTION_WIFI_AP_MODE_ACCESS_INTERNET = 2;
    public static final int QR_ACTION_WIFI_STATION_MODE = 4;
    public static final int QR_ACTION_WIFI_P2P_MODE = 8;
    public static final int QR_ACTION_USB_ANDROID = 16;
    public static final int QR_ACTION_USB_IPHONE = 32;
    public static final int QR_ACTION_BLE_CONNECT = 64;
    public static final int QR_ACTION_BLE_BUILD_NET = 128;
    public static final int QR_ACTION_TBOX_BIND = 256;
    public static final int QR_ACTION_WIFI_AP_MODE_ANDROID = 512;

    /**
     * Used for both mScreenType and mScreenShape. Numerically 1 and 2 coincide with
     * ECP_CAR_SCREEN_HORIZONTAL and ECP_CAR_SCREEN_VERTICAL, which process mixes when it
     * normalizes screen values.
     */
    public static final int SCREEN_SHARE_DEFAULT = 1;
    public static final int SCREEN_SHARE_CIRCLE = 2;

    //sdk version
    public String mSDKVersion;
    //license
    public String mLicenseId;
    //pxc version
    public String mPxCVersion;
    //mKey
    public String mKey;
    public String mUUID;
    public boolean mSupportMic;
    public int mDPI;
    public boolean enableDPI;
    public String mHUID;
    public String mHUName;
    /**
     * Raw payload text decoded in process and appended by toString. When a request carries no
     * bytes, process does not assign it, so it keeps any earlier value.
     */
    public String jsonData;
    public String mChannel;
    public String mCarBrand;
    public String mCarModel;
    public String mCarConfig;
    /**
     * Only the value 1 makes isAppCheckLicense true. Both 0 (the optInt default) and any other
     * number read as false.
     */
    public int mAppCheckLicense;
    /**
     * Boxed flavor. It is assigned only by json.getInt("flavor"), the one key whose absence or
     * non-integer value makes process abort with an error code.
     */
    public Integer mFlavor;
    /**
     * After process, this may have been rewritten from ECP_TRANSPORT_ANDROID_WIFI (2) to
     * ECP_TRANSPORT_ANDROID_WIFI_P2P (6) by checkIsP2pAddress. It is also saved to SpUtil on
     * successful verification.
     */
    public int mTransportType;
    public boolean mSupportBTCall;
    public boolean mNaviStatus;
    public String mBTAddress;
    public String mBTName;
    public String mBTPin;
    /**
     * These true defaults are also restored by process when the key is absent, so a reused
     * instance never keeps a false from an earlier payload.
     */
    public boolean mSupportScreenMirroring = true;
    public boolean mSupportThirdPartyApp = true;
    public boolean mSupportLandscapeAdaptive = true;
    public boolean mSupportRVForAdb = true;
    //true-支持BTHFP/A2DP设置选项
    public boolean mSupportBTSetting = false;
    public boolean mSupportScreenTouch = true;
    public int mMirrorMode;
    public boolean mSupportOTAUpdate = false;
    public boolean supportHID;
    /**
     * Connection bitmask. When supportConnect is absent, process takes
     * PXCForCar.getDefaultSupportConnect(). Bit ECP_SUPPORT_CONNECT_WIFIDIRECT (8) is also saved
     * to SpUtil.
     */
    public int mSupportConnect;
    public int mCarMicSupportFeature;
    /**
     * After process, this holds supportFunction OR supportFunctionEx, so every isSupport* bit test
     * sees the bits from both keys.
     */
    public int mSupportFunction;
    /**
     * Raw supportFunctionEx value, or 0 when the key is absent. reply masks it with
     * getAllSupportFunctionEx before echoing.
     */
    public int mSupportFunctionEx;
    public int mBluetoothPolicy;
    public String mPackageName;
    public String mVersionCode;
    public String mVersionName;
    public int mScreenType;
    /**
     * Not read from JSON: process derives it from screenType and channel, so it ends at 1 or 2 as
     * traced there.
     */
    public @ScreenShape
    int mScreenShape = SCREEN_SHARE_DEFAULT;
    public boolean mSupportBackDesktop = false;
    public boolean supportBackDesktopNew = false;
    public boolean mSupportTalkie; // 是否支持按下开启语音助手
    /**
     * 0 代表默认关闭
     * -1 代表默认不设置,使用值
     * 值表示 ms单位。
     */
    public int socketTimeoutPeriodWifi = -1;
    /**
     * 大地图状态允许哪些两指放大回详情页面
     * 0–不禁止，1-禁止双指放大后主画面，2-禁止双指放大音乐，3- 1+2，4- 禁止双指放大信息页面，5-1+4
     */
    public int disablePageInRVMap = 0;

    public String wakeupWord;

    public boolean disableVR = false;

    /**
     * -1 means unset. process writes it only when productTypeExtend is null.
     * calculateCarConnectType can replace -1 with a value derived from channel, touch support and
     * mirror mode.
     */
    public int productType = -1;
    /**
     * 0 使用FPC_STREAM_MAPPING_TYPE_TWO_SIDES 模式上报数据（车机连接WiFi）
     * 1 使用FPC_STREAM_MAPPING_TYPE_TWO_SIDES 模式上报数据(车机连接ADB)
     * 2 使用 FPC_STREAM_MAPPING_TYPE_ONE_SIDE 模式上报数据
     * 3 使用FPC_STREAM_MAPPING_TYPE_NONE 模式上报数据
     * 双屏车机设置之一，
     */
    @Nullable
    public int[] productTypeExtend = null;

    /**
     * Default IFY (2). process keeps ECP_SPEECH_ENGINE_IFY_PRO (2002) only for channel "16206" and
     * lowers it to 2001 for every other channel.
     */
    public int supportSpeechEngine = ECP_SPEECH_ENGINE_IFY;
    public boolean supportSyncCorrectTime = false;
    public boolean supportDownloadScreenEvt = false;
    /**
     * True exactly when the payload contained supportFunctionEx. reply uses it to send
     * supportFunctionEx instead of supportFunction.
     */
    public boolean isNewSupportFunction = false;
    public boolean supportPhoneSignal = false;
    public boolean disableShowCallInfo = false;
    public boolean enableSockServerAuth = false;
    /**
     * 0 左， 1右， sdk范围 0 ~ 1
     */
    public int steeringMode = -1;

    public boolean supportMirrorOverlayTouch = false;

    /**
     * The callback is passed to ReceiveCmdProcessor and reached here as mPxcCallback. The
     * verification methods report through it.
     */
    public ECP_C2P_CLIENT_INFO(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    /**
     * Unboxes mFlavor, so it is meant for use after process has assigned the flavor.
     */
    public int getFlavor() {
        return mFlavor;
    }

    /**
     * Returns the on-disk path of the pxc_rv.zip asset, extracting it into
     * FileStorageManager.getRvDir() when the copy there does not match in length. Results: "" on
     * x86 ABIs, null when the asset cannot be opened or the path cannot be created, otherwise the
     * absolute path. reply sends this value as rvPath for ADB transport.
     */
    public static String getRvZipFilePath(@NonNull Context context) {
        // Only the primary ABI is checked. A device whose first ABI starts with "x86" gets ""
        // without touching assets or disk.
        if (Build.SUPPORTED_ABIS[0].startsWith("x86")) {
            return "";
        }
        File assertFile;
        InputStream inputStream = null;
        long zipLength;
        assertFile = new File(FileStorageManager.getRvDir(), "pxc_rv.zip");
        try {
            inputStream = context.getResources().getAssets().open("pxc_rv.zip");
            // available() serves as the asset size. The comparison with the existing file's length
            // below is the only test for deciding whether to re-extract.
            zipLength = inputStream.available();
        } catch (IOException e) {
            L.e(TAG, e);
            zipLength = 0;
            // Clearing assertFile makes every later step skip and the method return null, after
            // closeQuietly releases the stream.
            assertFile = null;
        }
        // If the path does not exist, mkdirs creates it. A failing mkdirs returns null right away,
        // closing the stream first so it is not leaked.
        if (assertFile != null && !assertFile.exists() && !assertFile.mkdirs()) {
            closeQuietly(inputStream);
            return null;
        }
        if (inputStream != null && assertFile != null) {
            // Equal lengths mean the existing copy is reused and nothing is written. For example,
            // a 1,048,576-byte asset against a file of the same length skips the copy.
            if (assertFile.length() != zipLength) {
                L.e(TAG, "extract assert to " + assertFile.getAbsoluteFile());
                // Nothing is written if delete() fails, yet the path is still returned below. Copy
                // errors are logged and also still return the path.
                if (assertFile.delete()) {
                    try (FileOutputStream outputStream = new FileOutputStream(assertFile, false)) {
                        copyFile(inputStream, outputStream);
                    } catch (IOException e) {
                        L.e(TAG, e);
                    }
                }
            }
        }
        closeQuietly(inputStream);
        if (assertFile != null) {
            return assertFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * Closes a stream without throwing. null is ignored, and an IOException from close is only
     * logged, so callers can use it on any exit path.
     */
    private static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            L.e(TAG, e);
        }
    }

    /**
     * Parses the payload into the fields, then looks up the SAE site and returns the code from
     * verifyFlavor. A JSON failure returns -2147483647 with mProcessException set, and skips both
     * the lookup and verification.
     */
    @Override
    public int process() {
        // Only the first getByteDataLength() bytes are decoded, as UTF-8. This keeps trailing
        // buffer bytes out of the JSON text.
        if (mCmdBaseReqWithData.getByteData() != null && mCmdBaseReqWithData.getByteDataLength() > 0) {
            jsonData = new String(mCmdBaseReqWithData.getByteData(), 0, mCmdBaseReqWithData.getByteDataLength(), StandardCharsets.UTF_8);
        }
        // With no payload text, parsing is skipped entirely. Only wakeupWord is cleared, and
        // control goes straight to the SAE lookup and verification using the existing field
        // values.
        if (jsonData != null && jsonData.length() > 0) {
            try {
                JSONObject json = new JSONObject(jsonData);
                L.cd(TAG, "JSONDATA:" + json);
                // optString yields "" for a missing key, so these string fields are empty rather
                // than null after a successful parse.
                mSDKVersion = json.optString("sdkVersion");
                mLicenseId = json.optString("licenseId");
                mPxCVersion = json.optString("pxcVersion");
                mKey = json.optString("key");
                mUUID = json.optString("uuid");
                mSupportMic = json.optBoolean("supportMic");
                mDPI = json.optInt("dpi");
                // Each has/else pair resets the field when the key is absent. Without the else
                // branch, a reused instance would keep the previous payload's value.
                if (json.has("enableDPI")) {
                    enableDPI = json.optBoolean("enableDPI");
                } else {
                    enableDPI = false;
                }
                mHUID = json.optString("HUID");
                mHUName = json.optString("HUName");
                mChannel = json.optString("channel");
                mCarBrand = json.optString("carBrand");
                mCarModel = json.optString("carModel");
                mCarConfig = json.optString("carConfig");
                mAppCheckLicense = json.optInt("appCheckLicense");
                // 13934 特殊处理
                mScreenType = json.has("screenType") ? json.optInt("screenType") : SCREEN_SHARE_DEFAULT;
                // Channel "13934" overrides whatever screenType arrived and always yields type 2
                // and shape 1.
                if ("13934".equals(mChannel)) {
                    mScreenType = SCREEN_SHARE_CIRCLE;
                    mScreenShape = SCREEN_SHARE_DEFAULT;
                } else if (mScreenType == ECP_CAR_SCREEN_HORIZONTAL_ROUND) {
                    mScreenType = ECP_CAR_SCREEN_HORIZONTAL;
                    mScreenShape = ECP_CAR_SCREEN_VERTICAL;
                } else if (mScreenType == ECP_CAR_SCREEN_VERTICAL_ROUND) {
                    mScreenType = SCREEN_SHARE_CIRCLE;
                    mScreenShape = ECP_CAR_SCREEN_VERTICAL;
                } else {
                    mScreenShape = SCREEN_SHARE_DEFAULT;
                }
                mPackageName = json.optString("package_name");
                mVersionCode = json.optString("version_code");
                mVersionName = json.optString("version_name");
                mTransportType = json.optInt("transportType");
                // 安卓车机wifi连接存在p2p情况，匹配这种情况的话 改为 P2P
                if (mTransportType == ECP_TRANSPORT_ANDROID_WIFI) {
                    InetAddress remoteAddress = PXCService.getInstance(mContext).getPXCForCar().getRemoteAddress();
                    // The remote address comes from the PXCForCar connection. When it is unknown
                    // or has no host text, the transport stays 2.
                    if (remoteAddress != null && !TextUtils.isEmpty(remoteAddress.getHostAddress())) {
                        // 与本机p2p网卡地址前三段一致则为 P2P
                        if (checkIsP2pAddress(remoteAddress.getHostAddress())) {
                            mTransportType = ECP_TRANSPORT_ANDROID_WIFI_P2P;
                        }
                        L.d(TAG, "mTransportType:" + mTransportType);
                    }
                }
                // getInt throws JSONException when flavor is missing or not an integer. The catch
                // then returns the error code. Fields set above keep their new values, and fields
                // below keep whatever they held before.
                mFlavor = json.getInt("flavor");
                mSupportBTCall = json.optBoolean("supportBTCall");
                mNaviStatus = json.optBoolean("naviStatus");
                mBTAddress = json.optString("btAddress");
                mBTName = json.optString("btName");
                mBTPin = json.optString("btPin");
                if (json.has("supportScreenMirroring")) {
                    mSupportScreenMirroring = json.optBoolean("supportScreenMirroring");
                } else {
                    mSupportScreenMirroring = true;
                }
                if (json.has("supportThirdPartyApp")) {
                    mSupportThirdPartyApp = json.optBoolean("supportThirdPartyApp");
                } else {
                    mSupportThirdPartyApp = true;
                }
                if (json.has("supportLandscapeAdaptive")) {
                    mSupportLandscapeAdaptive = json.optBoolean("supportLandscapeAdaptive");
                } else {
                    mSupportLandscapeAdaptive = true;
                }
                if (json.has("disableVR")) {
                    disableVR = json.optBoolean("disableVR");
                } else {
                    disableVR = false;
                }
                if (json.has("supportRVForAdb")) {
                    mSupportRVForAdb = json.optBoolean("supportRVForAdb");
                } else {
                    mSupportRVForAdb = true;
                }
                if (json.has("supportBTSetting")) {
                    mSupportBTSetting = json.optBoolean("supportBTSetting");
                } else {
                    mSupportBTSetting = false;
                }
                if (json.has("supportScreenTouch")) {
                    mSupportScreenTouch = json.optBoolean("supportScreenTouch");
                } else {
                    mSupportScreenTouch = true;
                }
                if (json.has("supportOTAUpdate")) {
                    mSupportOTAUpdate = json.optBoolean("supportOTAUpdate");
                } else {
                    mSupportOTAUpdate = false;
                }
                // Absent mirrorMode resets to ECP_MIRROR_MODE_DEFAULT (0). calculateCarConnectType
                // later compares it with FIXED_NAVIGATION.
                if (json.has("mirrorMode")) {
                    mMirrorMode = json.optInt("mirrorMode");
                } else {
                    mMirrorMode = ECP_C2P_CLIENT_INFO.ECP_MIRROR_MODE_DEFAULT;
                }

                if (json.has("supportConnect")) {
                    mSupportConnect = json.optInt("supportConnect");
                } else {
                    // Defaults for an absent supportConnect come from PXCForCar instead of 0, so a
                    // head unit that omits the key still gets the standard connection bits.
                    mSupportConnect = PXCForCar.getDefaultSupportConnect();
                }
                if (json.has("supportHID")) {
                    supportHID = json.optBoolean("supportHID");
                } else {
                    supportHID = false;
                }
                if (json.has("supportBackDesktop")) {
                    mSupportBackDesktop = json.optBoolean("supportBackDesktop");
                } else {
                    mSupportBackDesktop = false;
                }
                if (json.has("supportBackDesktopNew")) {
                    supportBackDesktopNew = json.optBoolean("supportBackDesktopNew");
                } else {
                    supportBackDesktopNew = false;
                }
                if (json.has("socketTimeoutPeriodWifi")) {
                    // The -1 fallback also covers a present but non-numeric value, which then
                    // means the same as the absent case.
                    socketTimeoutPeriodWifi = json.optInt("socketTimeoutPeriodWifi", -1);
                } else {
                    socketTimeoutPeriodWifi = -1;
                }
                if (json.has("disablePageInRVMap")) {
                    disablePageInRVMap = json.optInt("disablePageInRVMap", 0);
                } else {
                    disablePageInRVMap = 0;
                }
                if (json.has("bluetoothPolicy")) {
                    mBluetoothPolicy = json.optInt("bluetoothPolicy");
                } else {
                    mBluetoothPolicy = 0;
                }
                if (json.has("supportFunction")) {
                    mSupportFunction = json.optInt("supportFunction");
                } else {
                    // An absent supportFunction takes PXCForCar.getDefaultSupportFunction().
                    // supportFunctionEx, when present, is ORed onto that default as well.
                    mSupportFunction = PXCForCar.getDefaultSupportFunction();
                }
                // Merge example: supportFunction 0x1 with supportFunctionEx 0x400 leaves
                // mSupportFunction 0x401 and marks isNewSupportFunction, so
                // isSupportPhoneControlCar and isSupportCarInput both become true.
                if (json.has("supportFunctionEx")) {
                    mSupportFunctionEx = json.optInt("supportFunctionEx");
                    isNewSupportFunction = true;
                    mSupportFunction = mSupportFunction | mSupportFunctionEx;
                } else {
                    mSupportFunctionEx = 0;
                    isNewSupportFunction = false;
                }

                if (json.has("carMicSupportFeature")) {
                    mCarMicSupportFeature = json.optInt("carMicSupportFeature");
                } else {
                    mCarMicSupportFeature = 0;
                }
                if (json.has("productTypeExtend")) {
                    // optJSONArray returns null for a non-array value. That case and an empty
                    // array both leave productTypeExtend null. Non-numeric elements become 0
                    // through optInt.
                    JSONArray productTypeExtendJsonArray = json.optJSONArray("productTypeExtend");
                    if (productTypeExtendJsonArray != null && productTypeExtendJsonArray.length() != 0) {
                        productTypeExtend = new int[productTypeExtendJsonArray.length()];
                        for (int i = 0; i < productTypeExtendJsonArray.length(); i++) {
                            productTypeExtend[i] = productTypeExtendJsonArray.optInt(i);
                        }
                    } else {
                        productTypeExtend = null;
                    }
                } else {
                    productTypeExtend = null;
                }

                /**
                 * 如果productTypeExtend 没有值 再获取productType 的值
                 */
                if (productTypeExtend == null) {
                    if (json.has("productType")) {
                        productType = json.optInt("productType");
                    } else {
                        productType = -1;
                    }
                }

                // The stored flag is only ever set to true here. A later payload without bit 8
                // does not clear it.
                if ((mSupportConnect & ECP_C2P_CLIENT_INFO.ECP_SUPPORT_CONNECT_WIFIDIRECT) == ECP_C2P_CLIENT_INFO.ECP_SUPPORT_CONNECT_WIFIDIRECT) {
                    L.i(TAG, "support wifi direct");
                    SpUtil.put(mContext, "wifi_direct_support", Boolean.TRUE);
                }
                if (json.has("wakeupWord")) {
                    wakeupWord = json.optString("wakeupWord");
                } else {
                    wakeupWord = null;
                }
                if (json.has("supportTalkie")) {
                    mSupportTalkie = json.optBoolean("supportTalkie");
                } else {
                    // Unlike most flags, an absent supportTalkie defaults to true.
                    mSupportTalkie = true;
                }
                if (json.has("supportSpeechEngine")) {
                    supportSpeechEngine = json.optInt("supportSpeechEngine");
                } else {
                    supportSpeechEngine = ECP_SPEECH_ENGINE_IFY;
                }
                // Example: supportSpeechEngine 2002 on channel "16206" stays 2002, while on
                // channel "12345" it becomes 2001. Other values pass unchanged.
                if (supportSpeechEngine == ECP_SPEECH_ENGINE_IFY_PRO) {
                    if (TextUtils.equals(mChannel, "16206")) {
                        L.d(TAG, "XF06 support ECP_SPEECH_ENGINE_IFY_PRO");
                    } else {
                        supportSpeechEngine = ECP_SPEECH_ENGINE_IFY_ADVANCED;
                    }
                }

                if (json.has("supportSyncCorrectTime")) {
                    supportSyncCorrectTime = json.optBoolean("supportSyncCorrectTime");
                } else {
                    supportSyncCorrectTime = false;
                }
                if (json.has("supportDownloadScreenEvt")) {
                    supportDownloadScreenEvt = json.optBoolean("supportDownloadScreenEvt");
                } else {
                    supportDownloadScreenEvt = false;
                }
                if (json.has("supportPhoneSignal")) {
                    supportPhoneSignal = json.optBoolean("supportPhoneSignal");
                } else {
                    supportPhoneSignal = false;
                }
                if (json.has("disableShowCallInfo")) {
                    disableShowCallInfo = json.optBoolean("disableShowCallInfo");
                } else {
                    disableShowCallInfo = false;
                }
                if (json.has("enableSockServerAuth")) {
                    enableSockServerAuth = json.optBoolean("enableSockServerAuth");
                } else {
                    enableSockServerAuth = false;
                }
                if (json.has("supportMirrorOverlayTouch")) {
                    supportMirrorOverlayTouch = json.optBoolean("supportMirrorOverlayTouch");
                } else {
                    supportMirrorOverlayTouch = false;
                }
                if (json.has("steeringMode")) {
                    steeringMode = json.optInt("steeringMode");
                } else {
                    steeringMode = -1;
                }
            } catch (JSONException e) {
                L.e(TAG, e);
                // The caught exception is kept on the processor, so the caller can inspect the
                // failure behind the returned code.
                mProcessException = e;
                return -2147483647;
            }
        } else {
            wakeupWord = null;
        }

        // Runs on every path that did not hit a JSONException, including an empty payload. It
        // always runs before verification, with the free-version flag derived from mFlavor.
        SAELicenseHelper.findSaeWebsite(isFreeVersion(), getChannel());
        // The command's result is the verification code: 0 or the callback's code on success,
        // -2147483642 on failure, -2147483643 on an undecided config.
        return verifyFlavor();
    }

    /**
     * Delegates to the PXCForCar singleton on every call instead of caching, so it reflects the
     * current connection.
     */
    public InetAddress getRemoteAddress() {
        return PXCService.getInstance(mContext).getPXCForCar().getRemoteAddress();
    }

    public InetAddress getLocalAddress() {
        return PXCService.getInstance(mContext).getPXCForCar().getLocalAddress();
    }

    /**
     * Decides in a fixed order: the MIN_VALUE test flavor passes; one build flag passes; a
     * pipe-SDK build defers to ProjectConfigUtil; every other build uses checkFlavor. The result
     * of verifyFlavorSuccess or verifyFlavorFailure, or -2147483643, is returned unchanged.
     */
    public final int verifyFlavor() {
        if (mFlavor == Integer.MIN_VALUE) {
            return verifyFlavorSuccess();
        }

        if (BuildConfigBridge.getImpl().isVivo()) {
            return verifyFlavorSuccess();
        }

        if (BuildConfigBridge.getImpl().isPipeSdk()) {
            // requestConfig has three outcomes here. ALLOW and REFUSE map to success and failure.
            // Any other status returns -2147483643 without notifying the callback and without the
            // failure delay.
            ProjectConfigUtil.ConfigStatus status = ProjectConfigUtil.getInstance().requestConfig(mChannel, mFlavor);
            L.cd(TAG, "mChannel:" + mChannel + ", mFlavor:" + mFlavor + ", status:" + status);
            if (status == ProjectConfigUtil.ConfigStatus.ALLOW) {
                return verifyFlavorSuccess();
            } else if (status == ProjectConfigUtil.ConfigStatus.REFUSE) {
                return verifyFlavorFailure();
            } else {
                return -2147483643;
            }
        }
        // mChannel is passed as parsed, so an absent channel arrives as "". Only the String
        // overload of checkFlavor turns an empty channel into "default".
        return checkFlavor(mFlavor, mChannel) ? verifyFlavorSuccess() : verifyFlavorFailure();
    }

    /**
     * Applies the session setup after a passed check. Overlay settings go to SplitMirrorManager
     * first, then the callback decides. Only a 0 from onReceiveClientInfo continues into
     * persistence, PXCForCar registration and the end callback.
     */
    public final int verifyFlavorSuccess() {
        L.cd(TAG, "verifyFlavorSuccess: ");
        SplitMirrorManagerInterface splitMirrorManagerInterface = SplitMirrorManager.getInstance();
        if (splitMirrorManagerInterface instanceof SplitMirrorManager) {
            SplitMirrorManager splitMirrorManager = (SplitMirrorManager) splitMirrorManagerInterface;
            // The overlay setup uses display 0's product type and whether mScreenType equals 1. It
            // is skipped when the singleton is some other SplitMirrorManagerInterface.
            splitMirrorManager.setClientSupportOverlay(supportMirrorOverlay(), getDisplayProductType(0), mScreenType == SCREEN_SHARE_DEFAULT);
        }
        // A non-zero value skips everything below and becomes the return value of process.
        int deliver = mPxcCallback.onReceiveClientInfo(this);

        if (deliver == 0) {
            //更新apk相关状态信息
            ChannelUtil.initLinkChannel(mContext, getChannel());
            SpUtil.put(mContext, "support_ota", isSupportOTAUpdate());
            // Saves flavor, transport, OTA support and HUID through SpUtil, so code that reads
            // them from storage sees this head unit's values.
            SpUtil.put(mContext, "sp_flavor", mFlavor);
            SpUtil.put(mContext, "transportType", mTransportType);
            SpUtil.setCarHuid(mContext, mHUID);
            PXCForCar pxcForCar = PXCService.getInstance(mContext).getPXCForCar();
            // setClientInfo comes before inferProjectionScreenType in this sequence, and the end
            // callback runs only after all of this has been stored.
            pxcForCar.setClientInfo(this);
            pxcForCar.inferProjectionScreenType();
            // 存储车机支持功能
            SpUtil.putSupportFunction(mSupportFunction);
            mPxcCallback.onReceiveClientInfoEnd(this);
            PXCService.getInstance(mContext).setPXCType(1);
            // The address is taken from MainApplication's PXCService instance, paired with the
            // possibly P2P-adjusted transport type.
            PxcUtils.saveRemoteAddress(PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().getRemoteAddress(), mTransportType);
        }
        return deliver;
    }

    /**
     * Reports the rejected channel and flavor to the callback and blocks the calling thread for
     * one second before returning -2147483642.
     */
    public final int verifyFlavorFailure() {
        L.cd(TAG, "verifyFlavorFailure: ");
        mPxcCallback.onVerifyFlavorFailure(mChannel, mFlavor);
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return -2147483642;
    }


    public String getBTName() {
        return mBTName;
    }

    public String getBTPin() {
        return mBTPin;
    }

    public String getWakeupWord() {
        return wakeupWord;
    }

    public boolean isDisableVR() {
        return disableVR;
    }

    public void reply() {
        // Sends the reply with no extra entries, so only the default fields are written.
        reply(null);
    }

    /**
     * Builds the JSON response into mCmdResp and writes or removes a version-info file. It also
     * tells PhoneControlCarManager the channel by reflection. Entries in data are added last, so
     * they replace default keys of the same name.
     */
    public void reply(@Nullable Map<String, Object> data) {
        try {
            // 通过反射通知 PhoneControlCarManager 当前渠道号
            Class[] parameterTypes = new Class[2];
            parameterTypes[0] = String.class;
            parameterTypes[1] = boolean.class;
            // The method is looked up by name and signature (String, boolean). Any failure,
            // missing method included, is only logged, and the reply still gets built.
            Method declaredMethod = PhoneControlCarManager.class.getDeclaredMethod("onReceiveChannel", parameterTypes);
            declaredMethod.setAccessible(true);
            // Passes the channel and whether bit 0x0400 (PHONE_CONTROL_CAR) is set in the merged
            // function mask.
            declaredMethod.invoke(EcSdkManager.getPhoneControlCarManager(), mChannel, isSupportPhoneControlCar());
        } catch (Exception e) {
            L.e(TAG, e);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // "1.0.2" is the phone's own protocol version, the same literal that
            // comparePxcVersion() compares the head unit against.
            jsonObject.put("pxcVersion", "1.0.2");
            jsonObject.put("phoneUUID", AppUtil.getImei(mContext));
            jsonObject.put("phoneBrand", android.os.Build.BRAND);
            jsonObject.put("phoneModel", Build.MODEL);
            jsonObject.put("phoneOsVersion", Integer.toString(android.os.Build.VERSION.SDK_INT));
            jsonObject.put("phoneOs", AppUtil.getFormatOsName());
            jsonObject.put("package", AppUtil.getPackageName());
            jsonObject.put("versionCode", AppUtil.getAppVersionCode());
            jsonObject.put("token", PXCService.tokenTls);
            jsonObject.put("pubkey", RSAUtil.getPublicKey(mContext));
            jsonObject.put("encryptedHUID", RSAUtil.encryptHUID(mContext, mHUID));
            jsonObject.put("bluetoothName", BluetoothUtil.getBlueToothAdapterName());
            jsonObject.put("supportH264IFrame", true);

            // Exactly one function key is sent by default: supportFunction for old-style payloads,
            // supportFunctionEx for payloads that carried it. Either one is skipped when data
            // supplies that key.
            if ((data == null || !data.containsKey("supportFunction")) && !isNewSupportFunction) {
                jsonObject.put("supportFunction", mSupportFunction);
            }
            if ((data == null || !data.containsKey("supportFunctionEx")) && isNewSupportFunction) {
                // The mask drops HU_HOTSPOT (0x20) and IOS_BT_HID (0x400000). For example, an
                // incoming 0x00400401 is echoed as 0x401.
                jsonObject.put("supportFunctionEx", getAllSupportFunctionEx() & mSupportFunctionEx);
            }

            jsonObject.put("appVersionFingerPrint", AppUtil.getAboutVersionInfo(mContext));
            // Only USB ADB transport (0) gets rvPath. On x86 the value is "", and a null path
            // leaves the key out, since JSONObject.put with null removes it.
            if (mTransportType == ECP_TRANSPORT_ANDROID_USB_ADB) {
                jsonObject.put("rvPath", getRvZipFilePath(mContext));
            }

            int adbSwitchState = SpUtil.getInt(MainApplication.getInstance(), "client_settings_switch_adb-switch", -1);
            // The stored default -1 means the setting was never written, and then
            // haveSysScreenInSetting is omitted. A stored 1 sends true and 0 sends false.
            if (adbSwitchState == 0 || adbSwitchState == 1) {
                jsonObject.put("haveSysScreenInSetting", adbSwitchState == 1);
            }

            if (data != null && data.size() > 0) {
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    // Entries with a null or empty key, or a null value, are skipped silently
                    // instead of being written.
                    if (key != null && key.length() > 0 && value != null) {
                        jsonObject.put(key, value);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException stops adding fields, but the reply is still sent with whatever was
            // already put.
            L.e(TAG, e);
        }
        // The response bytes are set before the version file is written, so file errors never
        // change what is sent.
        mCmdResp.setByteData(jsonObject.toString().getBytes());

        L.d(TAG, "reply:" + jsonObject);

        File file = new File(mContext.getDir("my-bins", Context.MODE_PRIVATE).getAbsolutePath() + "/net_fennora_update_5.0.json");
        // With a version code, the file is overwritten with version, package and channel JSON.
        // Without one, any existing file is deleted, so a stale record from an earlier head unit
        // does not remain.
        if (!TextUtils.isEmpty(mVersionCode)) {
            JSONObject versionInfo = new JSONObject();
            try {
                versionInfo.put("version_code", mVersionCode);
                versionInfo.put("version_name", mVersionName);
                versionInfo.put("package_name", mPackageName);
                versionInfo.put("channel", mChannel);
                updateStatsData(file, versionInfo.toString(), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (file.exists()) {
            file.delete();
        }
    }

    /**
     * @return true: 校验通过 false：校验失败
     */
    public static boolean checkFlavor(@Nullable final String flavorStr, @Nullable String channel) {
        // Accepts the flavor as text. A null, empty or non-integer value passes outright.
        // Otherwise the text is parsed and checked by the Integer overload, e.g. "65536" becomes
        // 0x10000.
        L.d(TAG, "checkFlavor() flavorStr: " + flavorStr + " channel: " + channel);
        if (flavorStr != null && flavorStr.length() > 0) {
            try {
                Integer flavorInt = Integer.parseInt(flavorStr);
                // An empty or null channel is replaced by "default", which the channel-gated cases
                // in the switch accept.
                return checkFlavor(flavorInt, channel == null || channel.length() <= 0 ? "default" : channel);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Returns whether flavorInt may run in this app. Several bypasses pass first: null, the
     * MIN_VALUE test flavor, three build flags, one package, and SDK demo packages or debug mode.
     * SDK builds may defer to the server. What remains is matched case-insensitively against the
     * package name, and an unmatched flavor returns false.
     */
    public static boolean checkFlavor(final Integer flavorInt, @NonNull String channel) {
        L.d(TAG, "checkFlavor flavorInt: " + flavorInt + " channel: " + channel);
        if (flavorInt == null) {
            return true;
        }

        if (flavorInt == Integer.MIN_VALUE) {
            return true;
        }

        if (BuildConfigBridge.getImpl().isVivo()) {
            return true;
        }

        if (BuildConfigBridge.getImpl().isPipeSdk()) {
            return true;
        }

        if (BuildConfigBridge.getImpl().isMotoTool()) {
            return true;
        }

        String packageName = AppUtil.getPackageName();
        // An empty package name fails before the switch, even for flavors that would otherwise
        // match.
        if (packageName.length() == 0) {
            L.e(TAG, "checkFlavor packageName is null");
            return false;
        }
        L.cd(TAG, String.format("checkFlavor() packageName:%s with flavor:0x%s", packageName, Integer.toHexString(flavorInt)));
        if ("net.fennora.sytaren.qr".equals(packageName)) {
            return true;
        }

        // SDK builds either pass demo packages, or return the server's verdict without reaching
        // the switch. If neither applies, control falls through to the switch.
        if (BuildConfigBridge.getImpl().isSdk()) {
            if (Constant.PACKAGE_NAME_DEMO.contains(packageName)) {
                return true;
            } else if (BuildConfigBridge.getImpl().verifyFlavorByServer()) {
                L.d(TAG, "verifyFlavorByServer");
                return BuildConfigBridge.getImpl().verifyFlavor(flavorInt, channel);
            }
        } else {
            // Outside SDK builds, debug mode accepts every flavor.
            if (DebugManager.get().isDebugMode()) {
                return true;
            }
        }

        // Example: flavor 0x10000 passes only for its two listed packages. Under another package
        // name it returns false through the case's own comparison, not through the default.
        switch (flavorInt) {
            case ECP_FLAVOR_AE_AFTER_MARKET_INSTALLED:
            case ECP_FLAVOR_AE_FREE:
                return "net.fennora.sytaren".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_AE_FACTORY_INSTALLED:
                // One alternative here also requires channel "default" or "34803". The same
                // package under another channel is rejected for this flavor.
                return "com.cmcciot.lifanmoto".equalsIgnoreCase(packageName)
                        || ("com.qianjiang.ranyoumotorcycle".equalsIgnoreCase(packageName) && ("default".equals(channel) || "34803".equals(channel)))
                        || "net.fennora.sytaren.neutral".equalsIgnoreCase(packageName)
                        || "net.fennora.sytaren.hzsc".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_AE_OVERSEA_AFTER_MARKET_INSTALLED:
            case ECP_FLAVOR_AE_OVERSEA_FACTORY_INSTALLED:
                return "net.fennora.sytaren.wws".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_GWM_EC:
                return "net.fennora.sytaren.gwm".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_XIANDOU_ORA:
                return "com.oraev.superora".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_FORD:
                return "net.easycon.sytaren.xiaoruipai".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_LITE:
                return "com.mideto.android.edrivelight".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_DLNA:
                return "net.fennora.sytaren.neutral.dlna".equalsIgnoreCase(packageName);

            case ECP_FLAVOR_APP_SDK_CFMOTO:
                return "com.lxt.cfmoto".equalsIgnoreCase(packageName) || "com.lxt.cfmoto.dev".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_APP_SDK_CFMOTO_WWS:
                // One package is listed both here and in the next case, so two flavors can pass
                // for the same app.
                return "com.cfmoto.cfmotointernational".equalsIgnoreCase(packageName) || "cfmoto.ridesync".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_APP_SDK_CFMOTO_RIDESYNC:
                return "cfmoto.ridesync".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_APP_SDK_ZEEHO:
                return "com.cfmoto".equalsIgnoreCase(packageName) || "com.cfmoto.dev".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_APP_SDK_ZEEHO_WWS:
                return "com.cfmoto.zeeho".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_APP_SDK_QIANJIANG:
                return "com.qianjiang.ranyoumotorcycle".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_APP_SDK_LIFAN:
                return "com.cmcciot.lifanmoto".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_APP_SDK_LXGGX:
                return "com.caigetuxun.app.gugu".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_APP_SDK_CHANGAN_ZHYK:
                return "cn.com.changan.cvim".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_APP_SDK_GWM05:
                return "com.navinfo.gw".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_APP_SDK_LIFAN_PAIFANG:
                return "com.lifan.pfmoto".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_APP_SDK_GWMMT:
                return "com.gwm.motorcycle".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_APP_SDK_HAOJIN_LIEBIAN:
                return "com.haojin.liebian".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_APP_SDK_SQDT:
                return "com.saicmaxus.maxuslife".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_APP_SDK_JAC_HHB:
                return "com.jac.superapp.jhpk".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_APP_SDK_YADEA:
                return "com.yadea.smartmotoen".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_APP_SDK_BQYYB:
                return "com.baicorv.yueyequan_link".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_APP_SDK_BQN61:
                return "com.bjev.arcfox".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_APP_SDK_SGW01:
                return "com.segway.orv".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_APP_SDK_ZSJC:
                return "com.jczy.cyclone".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_APP_SDK_ZFMT:
                return "com.zhiche.kovemoto".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_APP_SDK_SEN_LAN:
                return "com.jczy.senlan".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_APP_SDK_BTK01:
                return "com.bitech.automotive.teslarear".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_APP_SDK_DYMT:
                return "com.tayo.msbox".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_APP_SDK_HQZL:
                return "com.sunao.qm.qm_android".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_APP_SDK_RFSWC:
                return "com.jac.superapp.rfswc".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_APP_SDK_ZONTES:
                return "tayo.com.ZontesIntelligence".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_MOTOFUN_MINI_CHINA:
                return ("com.qianjiang.ranyoumotorcycle".equalsIgnoreCase(packageName) && ("default".equals(channel) || "9975".equals(channel)))
                        || "net.fennora.sytaren.easyride".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_MOTOFUN_MINI_OVERSEA:
                return "net.fennora.easyride.wws".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_MOTOFUN_GY:
                return "net.fennora.sytaren.guangyang".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_MOTOFUN_CHINA:
                // For one package, the channel must equal one of five exact strings.
                // TextUtils.equals is case-sensitive and null-safe. The other listed package
                // passes for any channel.
                return ("net.fennora.motofun.wws".equalsIgnoreCase(packageName)
                            && (TextUtils.equals(channel, "66660005")
                            || TextUtils.equals(channel, "66660002")
                            || TextUtils.equals(channel, "66660008")
                            || TextUtils.equals(channel, "66660011")
                            || TextUtils.equals(channel, "66660014")))
                        || "net.fennora.sytaren.motofun".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_MOTOFUN_OVERSEA:
                return "net.fennora.motofun.wws".equalsIgnoreCase(packageName);

            case ECP_FLAVOR_APP_SDK_GAC:
                return "com.gac.nioapp".equalsIgnoreCase(packageName) ||
                        "com.gac.nioapp.pre".equalsIgnoreCase(packageName) ||
                        "com.gac.nioapp.test".equalsIgnoreCase(packageName) ||
                        "com.gac.nioapp.dev".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_APP_SDK_BDMT:
                return "com.benda.motor".equalsIgnoreCase(packageName);
            case ECP_FLAVOR_APP_SDK_TXJ02:
                return "com.txj.sqzx".equalsIgnoreCase(packageName);
        }
        // Reached for any flavor without a case, for example 18 or an unknown code.
        return false;
    }

    public boolean isFreeVersion() {
        // Only flavor 3 counts as free. The result feeds the SAE lookup at the end of process.
        return mFlavor == ECP_FLAVOR_AE_FREE;
    }

    public boolean isSupportBTCall() {
        return mSupportBTCall;
    }

    public boolean isSupportScreenMirroring() {
        return mSupportScreenMirroring;
    }

    public boolean isSupportThirdPartyApp() {
        // Always false when MediaProjectService can use a system virtual display. Otherwise the
        // head unit's flag, or a stand build, is required together with mirroring support.
        if (MediaProjectService.getInstance().canUseSystemVirtualDisplay()) {
            return false;
        }
        return (mSupportThirdPartyApp || BuildConfigBridge.getImpl().isStand()) && mSupportScreenMirroring;
    }

    public boolean isSupportLandscapeAdaptive() {
        // Requires mirroring, third-party support (or a stand build) and landscape adaptation all
        // at once. Unlike isSupportThirdPartyApp, it has no virtual-display check.
        return mSupportScreenMirroring && (mSupportThirdPartyApp || BuildConfigBridge.getImpl().isStand()) && mSupportLandscapeAdaptive;
    }

    public boolean ismSupportBTSetting() {
        return mSupportBTSetting;
    }

    public boolean isSupportRVForAdb() {
        return mSupportRVForAdb;
    }

    public int getMirrorMode() {
        return mMirrorMode;
    }

    public int getSupportConnect() {
        return mSupportConnect;
    }

    /**
     * 查看车机是否支持该功能集合
     *
     * @return 车机支持的功能位集合
     */
    public int getSupportFunction() {
        return mSupportFunction;
    }

    public int getBluetoothPolicy() {
        return mBluetoothPolicy;
    }

    public boolean isSupportOTAUpdate() {
        return mSupportOTAUpdate;
    }

    public boolean isSupportHID() {
        return supportHID;
    }

    public String getCarVersion() {
        return mVersionName;
    }

    public boolean isSupportPhoneControlCar() {
        // Each bit test below reads mSupportFunction, which already includes supportFunctionEx
        // bits after process, e.g. 0x401 makes this and isSupportCarInput both true.
        return (mSupportFunction & ECP_SUPPORT_FUNCTION_PHONE_CONTROL_CAR) == ECP_SUPPORT_FUNCTION_PHONE_CONTROL_CAR;
    }

    public boolean isSupportCarInput() {
        return (mSupportFunction & ECP_SUPPORT_FUNCTION_INPUT) == ECP_SUPPORT_FUNCTION_INPUT;
    }

    public boolean isSupportTwinsSpace() {
        return (mSupportFunction & ECP_SUPPORT_FUNCTION_ANDROID_PARALLEL_WORLD) == ECP_SUPPORT_FUNCTION_ANDROID_PARALLEL_WORLD;
    }

    public boolean isSupportBleConnect() {
        return (mSupportFunction & ECP_SUPPORT_FUNCTION_BLE_CONNECT) == ECP_SUPPORT_FUNCTION_BLE_CONNECT;
    }

    public boolean isSupportVirtualInstrument() {
        // This test and supportVirtualInstrument further down check the same bit 0x10000 and
        // always agree.
        return (mSupportFunction & ECP_SUPPORT_FUNCTION_VIRTUAL_INSTRUMENT) == ECP_SUPPORT_FUNCTION_VIRTUAL_INSTRUMENT;
    }

    public boolean isSupportSpeechWake() {
        return (mSupportFunction & ECP_SUPPORT_FUNCTION_SPEECH_WAKE) == ECP_SUPPORT_FUNCTION_SPEECH_WAKE;
    }

    public boolean isSupportSpeechVrShowText() {
        return (mSupportFunction & ECP_SUPPORT_FUNCTION_VR_TEXT) == ECP_SUPPORT_FUNCTION_VR_TEXT;
    }

    public boolean isSupportBtMusic() {
        return (mSupportFunction & ECP_SUPPORT_FUNCTION_BT_MUSIC) == ECP_SUPPORT_FUNCTION_BT_MUSIC;
    }

    public boolean isSupportBtAutoPair() {
        return (mSupportFunction & ECP_SUPPORT_FUNCTION_BT_AUTO_PAIR) == ECP_SUPPORT_FUNCTION_BT_AUTO_PAIR;
    }

    public boolean isSupportGps() {
        return (mSupportFunction & ECP_SUPPORT_FUNCTION_GPS) == ECP_SUPPORT_FUNCTION_GPS;
    }

    public boolean isSupportDLAN() {
        return (mSupportFunction & ECP_SUPPORT_FUNCTION_DLAN) == ECP_SUPPORT_FUNCTION_DLAN;
    }

    public boolean supportFunctionWebCarDvr() {
        return (mSupportFunction & ECP_SUPPORT_FUNCTION_WEB_CAR_DVR) == ECP_SUPPORT_FUNCTION_WEB_CAR_DVR;
    }

    public boolean isSupportFloatingMirror() {
        return (mSupportFunction & ECP_SUPPORT_FUNCTION_CAR_MIRROR_FLOATING) == ECP_SUPPORT_FUNCTION_CAR_MIRROR_FLOATING;
    }

    public boolean isSupportVmFloatingMirror() {
        return (mSupportFunction & ECP_SUPPORT_FUNCTION_PARALLEL_WORLD_FLOATING) == ECP_SUPPORT_FUNCTION_PARALLEL_WORLD_FLOATING;
    }

    public boolean isSupportPersonalizedSound() {
        return (mSupportFunction & ECP_SUPPORT_FUNCTION_PERSONALIZED_SOUND) == ECP_SUPPORT_FUNCTION_PERSONALIZED_SOUND;
    }

    public boolean isSupportPersonalizedWallpaper() {
        return (mSupportFunction & ECP_SUPPORT_FUNCTION_PERSONALIZED_WALLPAPER) == ECP_SUPPORT_FUNCTION_PERSONALIZED_WALLPAPER;
    }

    public boolean isSupportPersonalizedTheme() {
        return (mSupportFunction & ECP_SUPPORT_FUNCTION_PERSONALIZED_THEME) == ECP_SUPPORT_FUNCTION_PERSONALIZED_THEME;
    }

    public boolean isSupportPersonalizedSmallScreenWindow() {
        return (mSupportFunction & ECP_SUPPORT_FUNCTION_PERSONALIZED_SMALL_SCREEN_WINDOW) == ECP_SUPPORT_FUNCTION_PERSONALIZED_SMALL_SCREEN_WINDOW;
    }

    public boolean isSupportPersonalizedAIPet() {
        return (mSupportFunction & ECP_SUPPORT_FUNCTION_PERSONALIZED_AI_PET) == ECP_SUPPORT_FUNCTION_PERSONALIZED_AI_PET;
    }

    public boolean isSupportPhoneControlMirror() {
        return (mSupportFunction & ECP_SUPPORT_FUNCTION_PHONE_CONTROL_MIRROR) == ECP_SUPPORT_FUNCTION_PHONE_CONTROL_MIRROR;
    }

    public boolean isSupportEchoCancellation() {
        // Reads mCarMicSupportFeature instead of the function mask. Each of the three mic
        // accessors tests one bit of it.
        return (mCarMicSupportFeature & ECP_CAR_MIC_SUPPORT_ECHO_CANCELLATION) == ECP_CAR_MIC_SUPPORT_ECHO_CANCELLATION;
    }

    public boolean isSupportEchoCancellationViaPhone() {
        return (mCarMicSupportFeature & ECP_CAR_MIC_SUPPORT_ECHO_CANCELLATION_VIA_PHONE) == ECP_CAR_MIC_SUPPORT_ECHO_CANCELLATION_VIA_PHONE;
    }

    public boolean isSupportMediaTransportViaEC() {
        return (mSupportFunction & ECP_SUPPORT_FUNCTION_MEDIA_TRANSPORT_VIA_EC) == ECP_SUPPORT_FUNCTION_MEDIA_TRANSPORT_VIA_EC;
    }

    public boolean echoCancellationViaPhoneLeftIsMicData() {
        return (mCarMicSupportFeature & ECP_CAR_MIC_SUPPORT_LEFT_CHANNEL_RECORD) == ECP_CAR_MIC_SUPPORT_LEFT_CHANNEL_RECORD;
    }

    public int getProductType() {
        return productType;
    }

    /**
     * 获取 分屏逻辑 策略
     *
     * @param displayId 屏幕id index
     * @return ECP_PRODUCT_TYPE_*
     */
    public int getDisplayProductType(int displayId) {
        // Display 1 always gets NI (3), whatever productTypeExtend says. With extend [2,5],
        // display 0 gives 2, display 1 gives 3, and display 2 or any negative id falls back to
        // productType.
        if (displayId == 1) {
            return ECP_PRODUCT_TYPE_NI;
        }
        if (productTypeExtend == null || displayId < 0 || displayId >= productTypeExtend.length) {
            return productType;
        }

        return productTypeExtend[displayId];
    }

    public int getSupportSpeechEngine() {
        return supportSpeechEngine;
    }

    public boolean supportSyncCorrectTime() {
        return supportSyncCorrectTime;
    }

    public boolean supportDownloadScreenEvt() {
        return supportDownloadScreenEvt;
    }

    public boolean supportPhoneSignal() {
        return supportPhoneSignal;
    }

    public boolean isDisableShowCallInfo() {
        return disableShowCallInfo;
    }

    public boolean enableSockServerAuth() {
        return enableSockServerAuth;
    }

    public boolean supportMirrorOverlayTouch() {
        return supportMirrorOverlayTouch;
    }

    public boolean supportBleHid() {
        return (mSupportFunction & ECP_SUPPORT_FUNCTION_BLE_HID) == ECP_SUPPORT_FUNCTION_BLE_HID;
    }

    public final boolean supportMirrorOverlay() {
        return (mSupportFunction & ECP_SUPPORT_FUNCTION_MIRROR_OVERLAY) == ECP_SUPPORT_FUNCTION_MIRROR_OVERLAY;
    }

    public boolean supportVirtualInstrument() {
        return (mSupportFunction & ECP_SUPPORT_FUNCTION_VIRTUAL_INSTRUMENT) == ECP_SUPPORT_FUNCTION_VIRTUAL_INSTRUMENT;
    }

    public boolean isNewSupportFunction() {
        return isNewSupportFunction;
    }

    @NonNull
    @Override
    public String toString() {
        // Adds the raw payload text to the superclass description for logging.
        return super.toString() + "\n" + jsonData;
    }

    @Override
    public int getCMD() {
        return CMD;
    }

    public int getScreenType() {
        return mScreenType;
    }

    public int getScreenShape() {
        return mScreenShape;
    }

    /**
     * Writes data to file, either truncating it or appending after a "##divider##" marker. null
     * data is a no-op. Write errors are logged, and errors on close are ignored.
     */
    public static void updateStatsData(@NonNull File file, @Nullable String data, boolean isAppend) {
        if (data == null) {
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, isAppend);
            if (isAppend) {
                fos.write("##divider##".getBytes());
            }
            fos.write(data.getBytes());
        } catch (Exception e) {
            L.e(TAG, e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 版本比较
     *
     * @return 车机 pxc 版本高于手机时返回 true
     */
    public boolean comparePxcVersion() {
        // Compares the head unit's reported version with the phone's fixed "1.0.2".
        return comparePxcVersion(mPxCVersion, "1.0.2");
    }

    /**
     * Compares dotted versions part by part. Only versions with exactly three parts on both sides
     * are compared; anything else, or an empty input, gives false. Examples: "1.1.0" against
     * "1.0.2" is true, equal versions are false.
     */
    public boolean comparePxcVersion(String carPxcVersion, String phonePxcVersion) {
        if (carPxcVersion == null || carPxcVersion.length() == 0)
            return false;

        if (phonePxcVersion == null || phonePxcVersion.length() == 0)
            return false;

        String[] carVersion = carPxcVersion.split("\\.");
        String[] phoneVersion = phonePxcVersion.split("\\.");

        if (carVersion.length == 3 && phoneVersion.length == 3) {
            int carVersionInt, phoneVersionInt;
            for (int i = 0; i < 3; i++) {
                carVersionInt = Integer.parseInt(carVersion[i]);
                phoneVersionInt = Integer.parseInt(phoneVersion[i]);
                if (carVersionInt > phoneVersionInt) {
                    return true; // 车机版本高返回 true
                }
                if (carVersionInt < phoneVersionInt) {
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Source-only IntDef constraints for lint. ScreenType and ScreenShape allow the same two
     * values, 1 and 2.
     */
    @IntDef({
            SCREEN_SHARE_DEFAULT,
            SCREEN_SHARE_CIRCLE,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScreenType {
    }

    @IntDef({
            SCREEN_SHARE_DEFAULT,
            SCREEN_SHARE_CIRCLE,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScreenShape {
    }

    /**
     * Streams in 4 KiB chunks until end of input. Neither stream is closed here, so the caller
     * keeps ownership of both.
     */
    public static void copyFile(@NonNull InputStream inputStream, @NonNull OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024 * 4];
        int n = 0;
        while ((n = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, n);
        }
    }

    public boolean isAEFlavor() {
        // True only for flavors 0 through 4. Every app-SDK and other custom flavor gives false.
        return mFlavor == ECP_FLAVOR_AE_AFTER_MARKET_INSTALLED
                || mFlavor == ECP_FLAVOR_AE_FACTORY_INSTALLED
                || mFlavor == ECP_FLAVOR_AE_OVERSEA_FACTORY_INSTALLED
                || mFlavor == ECP_FLAVOR_AE_OVERSEA_AFTER_MARKET_INSTALLED
                || mFlavor == ECP_FLAVOR_AE_FREE;
    }

    public String getSDKVersion() {
        return mSDKVersion;
    }

    public String getPxCVersion() {
        return mPxCVersion;
    }

    public String getLicenseId() {
        return mLicenseId;
    }

    public void setLicenseId(String licenseId) {
        mLicenseId = licenseId;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    public String getUUID() {
        return mUUID;
    }

    public boolean isSupportMic() {
        return mSupportMic;
    }

    public int getDPI() {
        return mDPI;
    }

    public boolean enableDpi() {
        return enableDPI;
    }

    public String getHUID() {
        return mHUID;
    }

    public int getTransportType() {
        return mTransportType;
    }

    public boolean isWifiTransportType() {
        // Both Wi-Fi codes count, so the P2P rewrite in process (2 to 6) still reads as Wi-Fi
        // here.
        return mTransportType == ECP_TRANSPORT_ANDROID_WIFI
                || mTransportType == ECP_TRANSPORT_ANDROID_WIFI_P2P;
    }

    public String getHUName() {
        return mHUName;
    }

    public String getChannel() {
        return mChannel;
    }

    public String getCarBrand() {
        return mCarBrand;
    }

    public String getCarModel() {
        return mCarModel;
    }

    public String getCarConfig() {
        return mCarConfig;
    }

    public boolean isAppCheckLicense() {
        return mAppCheckLicense == 1;
    }

    public String getBTAddress() {
        return mBTAddress;
    }

    public boolean isSupportScreenTouch() {
        return mSupportScreenTouch;
    }

    public boolean supportBackDesktop() {
        return mSupportBackDesktop;
    }

    public boolean supportBackDesktopNew() {
        return supportBackDesktopNew;
    }

    public int getSocketTimeoutPeriodWifi() {
        return socketTimeoutPeriodWifi;
    }

    public int getDisablePageInRVMap() {
        return disablePageInRVMap;
    }

    public boolean supportTalkie() {
        return mSupportTalkie;
    }

    public int getSteeringMode() {
        return steeringMode;
    }

    /**
     * 检查是否是p2p
     */
    public static boolean checkIsP2pAddress(String ipv4address) {
        // Compares ipv4address's first three dot-separated parts with those of each local IPv4
        // address. The first match decides the result: true only if that interface's name contains
        // "p2p". A null interface list, or no match at all, gives false.
        String[] ipv4local = ipv4address.split("\\.");
        List<NetworkInterface> localInterfaces = null;
        try {
            localInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
        } catch (Exception e) {
            L.e(TAG, "checkIsP2pAddress " + e);
        }
        // Interface enumeration errors are logged and turn into a false result.
        if (localInterfaces == null) return false;
        for (NetworkInterface networkInterface : localInterfaces) {
            String interfaceName = networkInterface.getDisplayName();
            if (interfaceName == null || interfaceName.isEmpty()) continue;
            List<InetAddress> inetAddressList = Collections.list(networkInterface.getInetAddresses());
            for (InetAddress inetAddress : inetAddressList) {
                // Loopback, wildcard and non-IPv4 addresses never count as a match.
                if (inetAddress.isLoopbackAddress() || inetAddress.isAnyLocalAddress()) {
                    continue;
                }
                if (!(inetAddress instanceof Inet4Address)) continue;

                // Interfaces whose names start with these prefixes, or contain "rmnet", are
                // skipped, so only the remaining local addresses can match.
                if (interfaceName.startsWith("oem") || interfaceName.startsWith("nm_") ||
                        interfaceName.startsWith("qcom_") || interfaceName.startsWith("dummy") ||
                        interfaceName.startsWith("lo") || interfaceName.startsWith("ifb") ||
                        interfaceName.startsWith("sit") || interfaceName.startsWith("usb") ||
                        interfaceName.startsWith("tunl") || interfaceName.startsWith("bond") ||
                        interfaceName.startsWith("ccmni") || interfaceName.contains("rmnet")) {
                    continue;
                }

                String localIp = inetAddress.getHostAddress();
                if (localIp == null || localIp.isEmpty()) continue;
                String[] ipv4inf = inetAddress.getHostAddress().split("\\.");

                // 对比设备发来的ip与本机网卡ip的前三段
                L.d(TAG, "checkIsP2pAddress: ip1" + Arrays.asList(ipv4inf) + " ip2" + Arrays.asList(ipv4local) + " interfaceName:" + interfaceName);
                // Example: remote a.b.c.20 and local a.b.c.1 on "wlan0" match, and the method
                // returns false right away without checking later interfaces.
                if (TextUtils.equals(ipv4inf[0], ipv4local[0])
                        && TextUtils.equals(ipv4inf[1], ipv4local[1])
                        && TextUtils.equals(ipv4inf[2], ipv4local[2])) {
                    return interfaceName.contains("p2p");
                }
            }
        }
        return false;
    }

    public ConnectType calculateCarConnectType() {
        // A non-empty extend list decides through its first entry. It takes precedence over
        // productType and over the fallback rule below.
        if (productTypeExtend != null && productTypeExtend.length != 0) {
            return calculateCarConnectType(productTypeExtend[0]);
        }
        /**
         * 如果为-1就主App来定
         */
        if (productType == -1) {
            String channel = getChannel();
            // Unset productType becomes NI (3) for channel "18303" or "21304", for a head unit
            // without touch, or for fixed-navigation mirror mode. Everything else gets DEFAULT
            // (0).
            if ("18303".equalsIgnoreCase(channel) || "21304".equalsIgnoreCase(channel) || !isSupportScreenTouch() || getMirrorMode() == ECP_C2P_CLIENT_INFO.ECP_MIRROR_MODE_FIXED_NAVIGATION) {
                // The derived value is stored back into productType, so later getProductType and
                // getDisplayProductType calls return it instead of -1.
                productType = ECP_PRODUCT_TYPE_NI;
            } else {
                productType = ECP_PRODUCT_TYPE_DEFAULT;
            }
        }
        return calculateCarConnectType(productType);
    }

    /**
     * Maps product type codes 0–5 to ConnectType. Any other code, such as -1 or 7, falls back to
     * STANDARD.
     */
    public static ConnectType calculateCarConnectType(int productType) {
        if (productType == ECP_PRODUCT_TYPE_DEFAULT) {
            return ConnectType.STANDARD;
        } else if (productType == ECP_PRODUCT_TYPE_DA) {
            return ConnectType.DA;
        } else if (productType == ECP_PRODUCT_TYPE_MU) {
            return ConnectType.LIGHT_VEHICLE_ENGINE;
        } else if (productType == ECP_PRODUCT_TYPE_NI) {
            return ConnectType.NI;
        } else if (productType == ECP_PRODUCT_TYPE_TWICC) {
            return ConnectType.TWICC;
        } else if (productType == ECP_PRODUCT_TYPE_FWNCC) {
            return ConnectType.FWNCC;
        }
        //默认为 标准
        return ConnectType.STANDARD;
    }

    /**
     * 车机投屏布局分为
     * 1.原生布局 {@link #ECP_PRODUCT_TYPE_DEFAULT}
     * 2.官方兼容性布局 {@link #ECP_PRODUCT_TYPE_NI}
     * 3.Microlink 功能布局{@link #ECP_PRODUCT_TYPE_MU}
     * 4.DA 适配 {@link #ECP_PRODUCT_TYPE_DA}
     * 5.双屏合一 {@link #ECP_PRODUCT_TYPE_FWNCC}
     */
    public static final int ECP_PRODUCT_TYPE_DEFAULT = 0;
    /**
     * Values match the branches of calculateCarConnectType. 3 is also the fixed result for display
     * 1 in getDisplayProductType.
     */
    public static final int ECP_PRODUCT_TYPE_DA = 1;
    public static final int ECP_PRODUCT_TYPE_MU = 2;
    public static final int ECP_PRODUCT_TYPE_NI = 3;
    /**
     * Marked deprecated but still mapped to ConnectType.TWICC.
     */
    @Deprecated
    public static final int ECP_PRODUCT_TYPE_TWICC = 4;
    public static final int ECP_PRODUCT_TYPE_FWNCC = 5;

    /**
     * Tests QR action bit 2 in the supportConnect mask passed by the caller.
     */
    public static boolean supportApModeAccessInternet(int supportConnect) {
        return (supportConnect & QR_ACTION_WIFI_AP_MODE_ACCESS_INTERNET) == QR_ACTION_WIFI_AP_MODE_ACCESS_INTERNET;
    }

    /**
     * Tests QR action bit 64 (QR_ACTION_BLE_CONNECT).
     */
    public static boolean supportBTMode(int supportConnect) {
        return (supportConnect & QR_ACTION_BLE_CONNECT) == QR_ACTION_BLE_CONNECT;
    }

    /**
     * Tests QR action bit 8 (QR_ACTION_WIFI_P2P_MODE).
     */
    public static boolean supportWifiP2pMode(int supportConnect) {
        return (supportConnect & QR_ACTION_WIFI_P2P_MODE) == QR_ACTION_WIFI_P2P_MODE;
    }

    /**
     * 除 HU_HOTSPOT 与 IOS_BT_HID 外的全部功能位
     */
    public static int getAllSupportFunctionEx() {
        // The OR evaluates to 0x7FBFFFDF. Bits 0x20 and 0x400000 stay clear, so reply strips them
        // from the echoed supportFunctionEx.
        int result;
        result = ECP_SUPPORT_FUNCTION_INPUT |
                ECP_SUPPORT_FUNCTION_SPEECH_WAKE |
                ECP_SUPPORT_FUNCTION_VR_TEXT |
                ECP_SUPPORT_FUNCTION_BT_MUSIC |
                ECP_SUPPORT_FUNCTION_BT_AUTO_PAIR |
                ECP_SUPPORT_FUNCTION_GPS |
                ECP_SUPPORT_FUNCTION_WIFI_QR_CONNECT |
                ECP_SUPPORT_FUNCTION_BT_CALL_BY_HU |
                ECP_SUPPORT_FUNCTION_DLAN |
                ECP_SUPPORT_FUNCTION_PHONE_CONTROL_CAR |
                ECP_SUPPORT_FUNCTION_MEDIA_TRANSPORT_VIA_EC |
                ECP_SUPPORT_FUNCTION_ANDROID_PARALLEL_WORLD |
                ECP_SUPPORT_FUNCTION_BLE_CONNECT |
                ECP_SUPPORT_FUNCTION_BLE_HID |
                ECP_SUPPORT_FUNCTION_MIRROR_OVERLAY |
                ECP_SUPPORT_FUNCTION_VIRTUAL_INSTRUMENT |
                ECP_SUPPORT_FUNCTION_MULT_STREAMS |
                ECP_SUPPORT_FUNCTION_WEB_CAR_DVR |
                ECP_SUPPORT_FUNCTION_CAR_MIRROR_FLOATING |
                ECP_SUPPORT_FUNCTION_FILE_TRANSPORT |
                ECP_SUPPORT_FUNCTION_BT_AUTO_PAIR_VIA_PHONE |
                ECP_SUPPORT_FUNCTION_MAX_FPS60 |
                ECP_SUPPORT_FUNCTION_PARALLEL_WORLD_FLOATING |
                ECP_SUPPORT_FUNCTION_PERSONALIZED_SOUND |
                ECP_SUPPORT_FUNCTION_PERSONALIZED_WALLPAPER |
                ECP_SUPPORT_FUNCTION_PERSONALIZED_THEME |
                ECP_SUPPORT_FUNCTION_PERSONALIZED_SMALL_SCREEN_WINDOW |
                ECP_SUPPORT_FUNCTION_PERSONALIZED_AI_PET |
                ECP_SUPPORT_FUNCTION_PHONE_CONTROL_MIRROR;
        return result;
    }

}
