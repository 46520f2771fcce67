package net.fennora.sytaren.bridge;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.UUID;

import net.fennora.sytaren.ble.BleDispatcher;
import net.fennora.sytaren.ble.controller.BleDataController;
import net.fennora.sytaren.ble.wrapper.WeatherInfoWrapper;
import net.fennora.sytaren.ble_net.BleNetHelper;
import net.fennora.sytaren.bluetooth.SupportType;
import net.fennora.sytaren.common.R;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.dialog.StandardDialog;
import net.fennora.sytaren.common.dialog.VirtualDialogFactory;
import net.fennora.sytaren.home.HomeWrcManager;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.weather.amap.AMapWeatherManager;
import net.fennora.sytaren.weather.entity.Lives;
import net.fennora.sytaren.weather.entity.WeatherInfo;

/**
 * The BLE side of the car link, loaded by BleBridge: it starts the BLE accessories with the SDK,
 * hands the HUD's GATT link to the protocol (BleRespBridge), answers the HUD's periodic data
 * (weather, location, altitude) and prompts for Wi-Fi while the phone's hotspot is built for the car.
 */
public class BleBridgeImpl implements BleBridgeInterface {
    public static final String TAG = "BleBridgeImpl";
    public static final String KEY_CONSUME_OIL_HISTORY = "KEY_CONSUME_OIL_HISTORY";
    /** How long the car may take to join the phone's hotspot after its details were sent. */
    public static final long WAIT_AP_CONNECT_TIME = 60 * 1000;

    public boolean needScanWhenDisconnectEC;
    public boolean byBleNet;
    @Nullable
    public StandardDialog mWifiDialog;
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    public final Runnable mWaitApConnectTimeout = () -> {
        L.e(TAG, "the car did not join the hotspot in time");
        BleNetHelper.get().notifyCreateApFail(BleDispatcher.REASON_TIMEOUT);
    };

    @Override
    public void init(Context context) {
        BleRespBridge.getImpl().init(context);
        HomeWrcManager.create();
    }

    @Override
    public void initByBleNet(Context context) {
        byBleNet = true;
        BleRespBridge.getImpl().init(context);
        BleDispatcher.get().init(context, SupportType.Type.HUD);
    }

    @Override
    public void destroy() {
        stopWaitApConnectTimer();
        hideDialog();
        HomeWrcManager.destroy();
        BleRespBridge.getImpl().disConnected();
    }

    @Override
    public void clearCache() {
        BleDataController.get().release();
    }

    @Override
    public boolean getNeedScanWhenDisconnectEC() {
        return needScanWhenDisconnectEC;
    }

    @Override
    public void setNeedScanWhenDisconnectEC(boolean need) {
        needScanWhenDisconnectEC = need;
    }

    @Override
    public void setNeedVerifyBle(boolean need) {
        BleRespBridge.getImpl().needVerifyBle(need);
    }

    @Override
    public boolean isAutoConnectByBle() {
        return byBleNet;
    }

    @Override
    public boolean isAutoSendBuildNetByBle() {
        return byBleNet;
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device, String uuid) {
        BleRespBridge.getImpl().setConnected(device, TextUtils.isEmpty(uuid) ? null : UUID.fromString(uuid));
    }

    @Override
    public void onDeviceDisconnected() {
        BleRespBridge.getImpl().disConnected();
        BleDataController.get().release();
    }

    @Override
    public void onFoundBluetoothGatt(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean supportEncryption) {
        BleRespBridge.getImpl().onFoundBluetoothGatt(gatt, characteristic, supportEncryption);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic) {
        BleRespBridge.getImpl().onCharacteristicWrite(characteristic);
    }

    @Override
    public void onBleSdkReceive(BluetoothGattCharacteristic characteristic, boolean needDecode) {
        BleRespBridge.getImpl().onCharacteristicChanged(characteristic, needDecode);
    }

    @Override
    public void sendVanReportSupportMode(byte[] mode) {
        BleRespBridge.getImpl().sendCarInfoType(mode);
    }

    @Override
    public void sendSyncTime(byte[] data) {
        BleRespBridge.getImpl().sendSyncTime(data);
    }

    /** The last live weather the app fetched; nothing is sent before there is one. */
    @Override
    public void sendWeatherLive() {
        WeatherInfo info = AMapWeatherManager.INSTANCE.getWeatherInfoLiveCache();
        Lives lives = info == null ? null : info.getLives();
        if (lives == null) {
            L.d(TAG, "sendWeatherLive() no live weather yet");
            return;
        }
        WeatherInfoWrapper wrapper = new WeatherInfoWrapper("amap");
        wrapper.setArea(info.getCity());
        wrapper.setWeather(lives.getWeather());
        wrapper.setWindPower(lives.getWindPower().replaceAll("\\D", ""));
        wrapper.setWindDirection(lives.getWindDirection());
        wrapper.setTemperature(parseInt(lives.getTemperature()));
        wrapper.setHumidity(parseInt(lives.getHumidity()));
        BleRespBridge.getImpl().sendWeather(wrapper.getArea(), wrapper.getWeather(), wrapper.getWindPower(),
                wrapper.getWindDirection(), wrapper.getTemperature(), wrapper.getHumidity());
    }

    @Override
    public void sendLocation() {
        Location location = lastLocation();
        if (location != null) {
            BleRespBridge.getImpl().sendGPS(location.getAltitude(), location.getLongitude(), location.getLatitude(), "");
        }
    }

    @Override
    public void sendAltitude(boolean first) {
        Location location = lastLocation();
        if (location != null) {
            BleDataController.get().currentAltitude = (int) location.getAltitude();
            BleRespBridge.getImpl().sendAltitude(BleDataController.get().currentAltitude);
        }
    }

    @Override
    public void saveConsumeOilHistory(String json) {
        SpUtil.put(MainApplication.getInstance(), KEY_CONSUME_OIL_HISTORY, json);
    }

    @Override
    public void showOpenWifiDialog() {
        showWifiDialog(R.string.ble_open_wifi_for_car);
    }

    @Override
    public void showCloseWifiDialog() {
        showWifiDialog(R.string.ble_close_wifi_for_car);
    }

    private void showWifiDialog(int content) {
        hideDialog();
        mWifiDialog = VirtualDialogFactory.create(StandardDialog.class);
        if (mWifiDialog != null) {
            mWifiDialog.setContent(content);
            mWifiDialog.setActionListener(() -> {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainApplication.getInstance().startActivity(intent);
            });
            mWifiDialog.show();
        }
    }

    @Override
    public void hideDialog() {
        if (mWifiDialog != null && mWifiDialog.isShowing()) {
            mWifiDialog.dismiss();
        }
        mWifiDialog = null;
    }

    @Override
    public void startWaitApConnectTimer() {
        mHandler.removeCallbacks(mWaitApConnectTimeout);
        mHandler.postDelayed(mWaitApConnectTimeout, WAIT_AP_CONNECT_TIME);
    }

    @Override
    public void stopWaitApConnectTimer() {
        mHandler.removeCallbacks(mWaitApConnectTimeout);
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    @Nullable
    private static Location lastLocation() {
        LocationManager lm = (LocationManager) MainApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        try {
            Location gps = lm == null ? null : lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return gps != null || lm == null ? gps : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            L.w(TAG, "no location permission");
            return null;
        }
    }
}
