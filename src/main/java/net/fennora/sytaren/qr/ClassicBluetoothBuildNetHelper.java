package net.fennora.sytaren.qr;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.utils.L;

/**
 * Pairs the car's classic Bluetooth named by a QR code: a bonded car is reported at once, else a
 * bond is asked for and its outcome reported. One attempt at a time; cancelAll drops it.
 */
@SuppressLint("MissingPermission")
public class ClassicBluetoothBuildNetHelper {
    public static final String TAG = "ClassicBtBuildNet";

    public interface Callback {
        void onBonded(@NonNull BluetoothDevice device);

        void onFailed(@NonNull String mac);
    }

    private static final ClassicBluetoothBuildNetHelper sInstance = new ClassicBluetoothBuildNetHelper();

    @Nullable
    private String mMac;
    @Nullable
    private Callback mCallback;
    @Nullable
    private BroadcastReceiver mReceiver;

    public static ClassicBluetoothBuildNetHelper getInstance() {
        return sInstance;
    }

    public synchronized boolean connect(@Nullable String mac, @NonNull Callback callback) {
        cancelAll();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || TextUtils.isEmpty(mac) || !BluetoothAdapter.checkBluetoothAddress(mac.toUpperCase())) {
            L.e(TAG, "connect() no adapter or bad mac: " + mac);
            return false;
        }
        BluetoothDevice device = adapter.getRemoteDevice(mac.toUpperCase());
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            callback.onBonded(device);
            return true;
        }
        mMac = device.getAddress();
        mCallback = callback;
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BluetoothDevice changed = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                if (changed != null && TextUtils.equals(changed.getAddress(), mMac)) {
                    onBondState(changed, state);
                }
            }
        };
        MainApplication.getInstance().registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        if (!device.createBond()) {
            L.e(TAG, "createBond() refused for " + mMac);
            Callback failed = mCallback;
            cancelAll();
            failed.onFailed(mac);
            return true;
        }
        return true;
    }

    private synchronized void onBondState(@NonNull BluetoothDevice device, int state) {
        Callback callback = mCallback;
        if (callback == null || state == BluetoothDevice.BOND_BONDING) {
            return;
        }
        cancelAll();
        if (state == BluetoothDevice.BOND_BONDED) {
            callback.onBonded(device);
        } else {
            callback.onFailed(device.getAddress());
        }
    }

    public synchronized void cancelAll() {
        if (mReceiver != null) {
            MainApplication.getInstance().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        mCallback = null;
        mMac = null;
    }
}
