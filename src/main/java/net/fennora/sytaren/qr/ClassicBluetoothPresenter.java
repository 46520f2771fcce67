package net.fennora.sytaren.qr;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.sdk_communication.MDNSClient;
import net.fennora.sytaren.utils.L;

/**
 * The QR page's classic-Bluetooth path: the car's Bluetooth is paired, then the phone looks for
 * the car's link service on the network the car shares with it.
 */
public class ClassicBluetoothPresenter {
    public static final String TAG = "ClassicBluetoothPresenter";

    public void connectByClassicBluetooth(String mac) {
        L.d(TAG, "connectByClassicBluetooth() " + mac);
        if (!ClassicBluetoothBuildNetHelper.getInstance().connect(mac, mCallback)) {
            MToast.showPhone(R.string.ec_please_connect_bluetooth_first);
        }
    }

    @NonNull
    public final ClassicBluetoothBuildNetHelper.Callback mCallback = new ClassicBluetoothBuildNetHelper.Callback() {
        @Override
        public void onBonded(@NonNull BluetoothDevice device) {
            L.d(TAG, "onBonded() " + device.getAddress());
            MDNSClient.getInstance().startDiscovery();
        }

        @Override
        public void onFailed(@NonNull String mac) {
            L.e(TAG, "onFailed() " + mac);
            MToast.showPhone(R.string.ec_please_connect_bluetooth_first);
        }
    };

    public void onDestroy() {
        ClassicBluetoothBuildNetHelper.getInstance().cancelAll();
    }
}
