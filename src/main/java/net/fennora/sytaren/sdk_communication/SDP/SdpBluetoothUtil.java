package net.fennora.sytaren.sdk_communication.SDP;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.WifiDirectScanner;
import net.fennora.sytaren.utils.L;

import org.json.JSONObject;

/**
 * Finds the car over Bluetooth (RFCOMM on the car's SDP record) and asks it for its Wi-Fi Direct
 * identity, so that the Wi-Fi Direct scan can connect to it; tells the car when the network link
 * is built. One JSON line each way: {"cmd": "wifi_direct_info"} is answered with {"name", "mac"}.
 */
@SuppressLint("MissingPermission")
public class SdpBluetoothUtil {
    public static final String TAG = "SdpBluetoothUtil";
    public static final UUID SDP_UUID = UUID.nameUUIDFromBytes("net.fennora.sytaren.sdp".getBytes(StandardCharsets.UTF_8));
    public static final int RESULT_OK = 0;
    public static final int RESULT_NO_ADAPTER = -1;
    public static final int RESULT_BT_OFF = -2;
    public static final int RESULT_NOT_FOUND = -3;

    /**
     * Tries every bonded device; returns RESULT_OK when one of them answered as a car.
     */
    public static int connectToBtAndGetWifiDirectInfo() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return RESULT_NO_ADAPTER;
        }
        if (!adapter.isEnabled()) {
            return RESULT_BT_OFF;
        }
        Set<BluetoothDevice> bonded = adapter.getBondedDevices();
        if (bonded != null) {
            for (BluetoothDevice device : bonded) {
                if (connectToBtAndGetWifiDirectInfo(device) == RESULT_OK) {
                    return RESULT_OK;
                }
            }
        }
        return RESULT_NOT_FOUND;
    }

    public static int connectToBtAndGetWifiDirectInfo(@NonNull BluetoothDevice device) {
        JSONObject answer = request(device, "wifi_direct_info");
        if (answer == null || !answer.has("mac")) {
            return RESULT_NOT_FOUND;
        }
        BluetoothP2pDevice p2pDevice = new BluetoothP2pDevice(device,
                new BluetoothP2pDevice.CarNetDeviceInfo(answer.optString("name"), answer.optString("mac")));
        L.d(TAG, "found " + p2pDevice);
        WifiDirectScanner.getInstance(MainApplication.getInstance()).setBluetoothP2pDevice(p2pDevice);
        return RESULT_OK;
    }

    public static void sendBuildNetSucceedToCar(@NonNull BluetoothDevice device) {
        request(device, "build_net_succeed");
    }

    /**
     * One request line and its answer line over RFCOMM; null when the device does not answer.
     */
    @Nullable
    public static JSONObject request(@NonNull BluetoothDevice device, String cmd) {
        try (BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SDP_UUID)) {
            socket.connect();
            OutputStream os = socket.getOutputStream();
            os.write((new JSONObject().put("cmd", cmd) + "\n").getBytes(StandardCharsets.UTF_8));
            os.flush();
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line = reader.readLine();
            return line == null ? null : new JSONObject(line);
        } catch (IOException | org.json.JSONException | SecurityException e) {
            L.e(TAG, "request " + cmd + " to " + device.getAddress() + ": " + e);
            return null;
        }
    }
}
