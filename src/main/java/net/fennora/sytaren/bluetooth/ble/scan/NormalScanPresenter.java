/*
 * Runs a BLE scan through the older BluetoothAdapter.startLeScan API and passes each device with
 * its raw advertisement bytes to onScanDevice. start and stop check the default adapter, its
 * enabled state and the isScanning flag, and send every outcome to mCallback.
 */
package net.fennora.sytaren.bluetooth.ble.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.bluetooth.callback.IScanCallback;
import net.fennora.sytaren.bluetooth.utils.LogHelper;

@TargetApi(18)
class NormalScanPresenter extends ScanPresenter {

    @Nullable
    public BluetoothAdapter mAdapter;

    @NonNull
    public BluetoothAdapter.LeScanCallback mLeScanCallback = (device, rssi, scanRecord) -> {
        if (device != null && scanRecord != null) {
            onScanDevice(device, scanRecord);
        }
    };

    public NormalScanPresenter(IScanCallback callback) {
        super(callback);
    }

    @Override
    public synchronized void start(int modeScan) {
        try {
            if (mAdapter == null) {
                mAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            if (mAdapter == null) {
                mCallback.onScanError("start error mAdapter:null");
                return;
            }
            if (mAdapter.isEnabled()) {
                if (isScanning.get()) {
                    mCallback.onScanError("start error because isScanning:true");
                } else {
                    // A false return leaves isScanning unset, so the caller can try start again.
                    if (!mAdapter.startLeScan(mLeScanCallback)) {
                        mCallback.onScanError("start error because startLeScan:false");
                        return;
                    }
                    isScanning.set(true);
                    LogHelper.d(TAG, String.format("mAdapter:%s startLeScan", mAdapter));
                    mCallback.onStartScan(modeScan);
                }
            } else {
                mCallback.onScanError("start error because bluetooth disable");
            }
        } catch (Exception e) {
            e.printStackTrace();
            mCallback.onScanError(String.format("start error exception:%s", e.getMessage()));
        }
    }

    @Override
    public void startUi() {
        // This API takes no scan mode, so both entry points pass -1, which only reaches
        // onStartScan.
        start(-1);
    }

    @Override
    public void startBackground() {
        start(-1);
    }

    @Override
    public synchronized void stop() {
        if (isScanning.get()) {
            // Cleared first so the presenter counts as stopped even if the adapter is off or
            // stopLeScan throws.
            isScanning.set(false);
            try {
                if (mAdapter != null) {
                    if (mAdapter.isEnabled()) {
                        mAdapter.stopLeScan(mLeScanCallback);
                        LogHelper.d(TAG, String.format("mAdapter:%s stopLeScan", mAdapter));
                        mCallback.onStopScan();
                    } else {
                        mCallback.onScanError("stop error because bluetooth disable");
                    }
                } else {
                    mCallback.onScanError("stop error mAdapter:null");
                }
            } catch (Exception e) {
                e.printStackTrace();
                mCallback.onScanError(String.format("stop error exception:%s", e.getMessage()));
            }
        } else {
            mCallback.onScanError("stop error because isScanning:false");
        }
        // Always cleared, so the next start looks up the default adapter again.
        mAdapter = null;
    }
}
