package net.fennora.sytaren.bridge;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import net.fennora.sytaren.hud.protocol.CommandCompatibleReceiveParser;
import net.fennora.sytaren.hud.protocol.HudLink;
import net.fennora.sytaren.hud.protocol.bean.AppMessage;
import net.fennora.sytaren.hud.protocol.bean.BleHandShakeResponse;
import net.fennora.sytaren.hud.protocol.bean.BuildNetStatusInfo;
import net.fennora.sytaren.hud.protocol.bean.GpsInfo;
import net.fennora.sytaren.hud.protocol.bean.NaviInfo;
import net.fennora.sytaren.hud.protocol.bean.PhoneApInfo;
import net.fennora.sytaren.hud.protocol.bean.WeatherInfo;
import net.fennora.sytaren.utils.L;

/**
 * The HUD protocol side of the BLE link, loaded by BleRespBridge: once the HUD's GATT
 * characteristic is found, commands go out through a HudLink and what the HUD sends is reported to
 * BleProtocolBridge. Before a handshake with the new protocol, the old command forms are used.
 */
public class BleRespBridgeImpl implements BleRespBridgeInterface {
    public static final String TAG = "BleRespBridgeImpl";
    /** Command bytes of the car-network and car-info frames. */
    public static final byte CMD_REQUEST_BUILD_NET = 0x50;
    public static final byte CMD_NOTIFY_BUILD_NET_FINISH = 0x51;
    public static final byte CMD_NOTIFY_AP_INFO = 0x52;
    public static final byte CMD_NOTIFY_CAR_NET_INFO = 0x53;
    public static final byte CMD_VAN_REPORT_SUPPORT_MODE = 0x31;
    public static final byte CMD_SYNC_TIME = 0x01;
    public static final byte CMD_QUERY_TIME = 0x55;
    public static final byte CMD_QUERY_WEATHER = 0x56;
    public static final byte CMD_QUERY_GPS = 0x57;
    public static final byte CMD_WEATHER = 0x02;
    public static final byte CMD_LOCATION = 0x03;
    public static final byte CMD_ALTITUDE = 0x07;

    @Nullable
    public HudLink mLink;
    @Nullable
    public BluetoothDevice mDevice;
    public int mMtu = 23;
    public boolean isNewProtocol;
    public boolean needVerify;
    @Nullable
    public String mImei;

    @Override
    public boolean supportBleNet() {
        return true;
    }

    @Override
    public void init(Context context) {
        BleProtocolBridge.getImpl().init();
    }

    @Override
    public void setConnected(BluetoothDevice bluetoothDevice, UUID uuid) {
        mDevice = bluetoothDevice;
        BleProtocolBridge.getImpl().onDeviceConnected();
    }

    @Override
    public void disConnected() {
        if (mLink != null) {
            mLink.release();
            mLink = null;
        }
        mDevice = null;
        isNewProtocol = false;
        BleProtocolBridge.getImpl().onDeviceDisconnected();
    }

    @Override
    public void onFoundBluetoothGatt(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean supportEncode) {
        if (mLink != null) {
            mLink.release();
        }
        mLink = new HudLink(gatt, characteristic, supportEncode, mListener);
        mLink.setMtu(mMtu);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic) {
        if (mLink != null) {
            mLink.onWriteFinished();
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic, boolean needDecode) {
        byte[] value = characteristic.getValue();
        if (mLink != null && value != null) {
            mLink.onReceive(value);
        }
    }

    @Override
    public void setProtocolMtu(int mtu) {
        mMtu = mtu;
        if (mLink != null) {
            mLink.setMtu(mtu);
        }
    }

    @Override
    public void needVerifyBle(boolean needVerify) {
        this.needVerify = needVerify;
    }

    @Override
    public void setImei(String imei) {
        mImei = imei;
    }

    @NonNull
    public final HudLink.Listener mListener = new HudLink.Listener() {
        @Override
        public void onCommand(int cmd, @NonNull byte[] data) {
            L.d(TAG, "onCommand() cmd:" + cmd + " length:" + data.length);
            BleProtocolBridgeInterface bridge = BleProtocolBridge.getImpl();
            switch ((byte) cmd) {
                case CMD_SYNC_TIME:
                    bridge.onReceiveSyncTime();
                    break;
                case CMD_QUERY_TIME:
                    bridge.onReceiveQueryTime();
                    break;
                case CMD_QUERY_WEATHER:
                    bridge.onReceiveQueryWeatherNew();
                    break;
                case CMD_QUERY_GPS:
                    bridge.onReceiveQueryGps();
                    break;
                case CMD_WEATHER:
                    bridge.onReceiveQueryWeather();
                    break;
                case CMD_LOCATION:
                    bridge.onReceiveLocation();
                    break;
                case CMD_ALTITUDE:
                    bridge.onReceiveQueryAltitude();
                    break;
                case CMD_VAN_REPORT_SUPPORT_MODE:
                    bridge.onReceiveVanReportSupportMode();
                    break;
                case CMD_NOTIFY_BUILD_NET_FINISH:
                    onBuildNetStatus(bridge, CommandCompatibleReceiveParser.getCarNetInfo(data));
                    break;
                case CMD_NOTIFY_CAR_NET_INFO:
                    bridge.onReceiveEcBtpNotifyCarNetInfo(CommandCompatibleReceiveParser.getCarNetInfo(data));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onHandShake(@NonNull BleHandShakeResponse response, boolean newProtocol) {
            isNewProtocol = newProtocol;
            if (response.getMtu() > 0) {
                setProtocolMtu(response.getMtu());
            }
            BleProtocolBridge.getImpl().onBleHandShakeResponse(String.valueOf(response.getProtocolVersion()), newProtocol);
        }

        @Override
        public void onNaviHud(boolean open, int naviIconLength, int function) {
            BleProtocolBridge.getImpl().onReceiveNaviHud(open, naviIconLength, function);
        }
    };

    /**
     * The car's answer to a build-net request, by its status (numbered as BleNetHelper's): 0 built,
     * 1 use the phone's hotspot, 2 the phone must build the link (Wi-Fi Direct), 3 authorisation
     * pending, 4 refused.
     */
    public static void onBuildNetStatus(@NonNull BleProtocolBridgeInterface bridge, @NonNull String json) {
        BuildNetStatusInfo info = CommandCompatibleReceiveParser.getBuildNetInfo(json.getBytes(StandardCharsets.UTF_8));
        if (info == null) {
            L.e(TAG, "build net status unreadable: " + json);
            return;
        }
        switch (info.getStatus()) {
            case 0:
                bridge.onBuildNetSucceed(json);
                break;
            case 1:
                bridge.onBuildNetUsePhoneAp(info.getPhoneApFrequency());
                break;
            case 2:
                bridge.onBuildNetNeedPhoneBuild(json);
                break;
            case 3:
                bridge.onBuildNetAuthPending(json);
                break;
            default:
                bridge.onBuildNetAuthFail(json);
                break;
        }
    }

    @Override
    public void sendBuildNetRequest() {
        if (mLink != null) mLink.send(CMD_REQUEST_BUILD_NET, new byte[0]);
    }

    @Override
    public void sendHotspot2Car(String ssid, String pwd, String auth, String mac) {
        sendApInfo(new PhoneApInfo(ssid, pwd, auth, mac));
    }

    @Override
    public void sendHotspot2Car(String ssid, String pwd, String auth, String mac, String ip) {
        sendApInfo(new PhoneApInfo(ssid, pwd, auth, mac, ip));
    }

    private void sendApInfo(@NonNull PhoneApInfo info) {
        if (mLink != null) {
            mLink.send(CMD_NOTIFY_AP_INFO, new Gson().toJson(info).getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    public void sendCarInfoType(byte[] mode) {
        if (mLink != null && mode != null) mLink.send(CMD_VAN_REPORT_SUPPORT_MODE, mode);
    }

    @Override
    public void sendNaviInfo(int crossCode, int crossDestDis, String roadName, float speed, int remainDis, int remainTime, String naviDestination) {
        if (mLink == null) return;
        NaviInfo info = new NaviInfo();
        info.setCrossCode(crossCode);
        info.setCrossDestDis(crossDestDis);
        info.setRoadName(roadName);
        info.setSpeed(speed);
        info.setRemainDis(remainDis);
        info.setRemainTime(remainTime);
        info.setNaviDestination(naviDestination);
        mLink.sendNavi(info, isNewProtocol, naviDestination != null);
    }

    @Override
    public void sendNaviEnd() {
        if (mLink != null) mLink.sendNaviEnd();
    }

    @Override
    public void sendTime() {
        if (mLink != null) {
            mLink.sendTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        }
    }

    @Override
    public void sendTimeOld() {
        sendTime();
    }

    @Override
    public void sendSyncTimeOld() {
        sendTime();
    }

    @Override
    public void sendSyncTime(byte[] data) {
        if (mLink != null && data != null) mLink.send(CMD_SYNC_TIME, data);
    }

    @Override
    public void sendWeather(String name, int typeCode, int windLevel, int windDirection, int temperature, int humidity) {
        if (mLink != null) mLink.sendWeather(new WeatherInfo(name, typeCode, windLevel, windDirection, temperature, humidity), true);
    }

    @Override
    public void sendWeatherOld(String name, int typeCode, int windLevel, int windDirection, int temperature, int humidity) {
        if (mLink != null) mLink.sendWeather(new WeatherInfo(name, typeCode, windLevel, windDirection, temperature, humidity), false);
    }

    @Override
    public void sendGPS(double altitude, double lng, double lat, String locationName) {
        if (mLink != null) mLink.sendGps(new GpsInfo(locationName, lng, lat, altitude));
    }

    @Override
    public void sendAltitude(int altitude) {
        if (mLink != null) mLink.sendAltitude(altitude);
    }

    @Override
    public void sendAppMessage(String packageName, String title, String message) {
        sendAppMessage(packageName, null, title, message);
    }

    @Override
    public void sendAppMessage(String packageName, String appName, String title, String message) {
        if (mLink == null) return;
        AppMessage appMessage = new AppMessage();
        appMessage.setPackageName(packageName);
        appMessage.setAppName(appName);
        appMessage.setTitle(title);
        appMessage.setMessage(message);
        mLink.sendAppMessage(appMessage, isNewProtocol);
    }

    @Override
    public void sendAppMessage(String packageName, String message) {
        sendAppMessage(packageName, null, null, message);
    }
}
