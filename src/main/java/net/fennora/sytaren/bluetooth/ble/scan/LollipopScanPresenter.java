/*
 * Runs a BLE scan through the platform BluetoothLeScanner and turns each result into a device plus
 * raw advertisement bytes for onScanDevice. start caches the default adapter and its scanner,
 * refuses to start while isScanning is set, and registers one shared ScanCallback. stop clears the
 * flag, flushes and unregisters that callback, then drops both cached references so the next start
 * looks them up again. Outcomes and caught exceptions are reported through mCallback rather than
 * thrown.
 */
package net.fennora.sytaren.bluetooth.ble.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.fennora.sytaren.bluetooth.callback.IScanCallback;
import net.fennora.sytaren.bluetooth.utils.LogHelper;

@TargetApi(21)
class LollipopScanPresenter extends ScanPresenter {

    @Nullable
    public BluetoothAdapter mAdapter;

    @Nullable
    public BluetoothLeScanner mScanner;

    /**
     * Shared by startScan, flushPendingScanResults and stopScan. The platform matches flush and
     * stop requests to a scan by this callback instance, so it must stay the same object for the
     * life of the presenter.
     */
    @NonNull
    public ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, @NonNull ScanResult result) {
            super.onScanResult(callbackType, result);
            // Only all-match reports are forwarded; other callback types are just logged. With the
            // report delay set in start, the platform delivers results in batches through
            // onBatchScanResults where the hardware supports batching.
            if (callbackType == ScanSettings.CALLBACK_TYPE_ALL_MATCHES) {
                onScanResult(result);
            } else {
                LogHelper.e(TAG, "callbackType:" + callbackType + ",result:" + result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            LogHelper.e(TAG, "onScanFailed errorCode:" + errorCode);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            LogHelper.e(TAG, "onBatchScanResults results:" + (results == null ? "0" : results.size()));
            // A null list is logged as 0 and otherwise skipped. Each result in the list goes
            // through the same single-result path as a lone report.
            if (results != null) {
                for (ScanResult result : results) {
                    onScanResult(result);
                }
            }
        }

        // Common path for single and batched results. Null results are dropped silently, and a
        // result is forwarded only when its device and its raw record bytes are both present;
        // otherwise it is logged.
        public final void onScanResult(ScanResult result) {
            if (result != null) {
                BluetoothDevice device = result.getDevice();
                ScanRecord scanRecord = result.getScanRecord();
                if (device != null && scanRecord != null && scanRecord.getBytes() != null) {
                    onScanDevice(device, scanRecord.getBytes());
                } else {
                    LogHelper.e(TAG, "onScanResult device:" + device + ",scanRecord+" + scanRecord);
                }
            }
        }
    };

    public LollipopScanPresenter(IScanCallback callback) {
        super(callback);
    }

    /**
     * Synchronized with stop so a start and a stop on different threads cannot interleave their
     * checks of isScanning and the cached scanner.
     */
    @Override
    public synchronized void start(int modeScan) {
        try {
            // The adapter and scanner are looked up lazily and kept until stop clears them. The
            // second null check covers devices that have no Bluetooth adapter.
            if (mAdapter == null) {
                mAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            if (mAdapter == null) {
                mCallback.onScanError("start error mAdapter null");
                return;
            }
            if (mAdapter.isEnabled()) {
                // The scanner is only requested while the adapter is enabled, since the platform
                // returns null for it when Bluetooth is off.
                if (mScanner == null) {
                    mScanner = mAdapter.getBluetoothLeScanner();
                }
                if (mScanner == null) {
                    mCallback.onScanError("start error mScanner null");
                    return;
                }
                if (isScanning.get()) {
                    mCallback.onScanError("start error because isScanning:true");
                } else {
                    // Null filters mean every advertiser is reported. The 1000 ms report delay
                    // batches results so the callback runs about once a second instead of once per
                    // packet. On Android 8.0 and later, legacy-only mode is turned off so extended
                    // advertisements are included too.
                    ScanSettings.Builder builder = new ScanSettings.Builder()
                            .setScanMode(modeScan)
                            .setReportDelay(1000);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        builder.setLegacy(false);
                    }
                    mScanner.startScan(null, builder.build(), mScanCallback);
                    // The flag is set only after startScan returns, so an exception from startScan
                    // leaves it false and the outer catch reports the error.
                    isScanning.set(true);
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
        // Low latency mode runs its own radio scan at the highest duty cycle for the foreground UI.
        start(ScanSettings.SCAN_MODE_LOW_LATENCY);
    }

    @Override
    public void startBackground() {
        start(ScanSettings.SCAN_MODE_LOW_POWER);
    }

    @Override
    public synchronized void stop() {
        // The flag is cleared before anything else. Even when the adapter is off or stopScan
        // throws, the presenter counts as stopped and a later start is allowed.
        if (isScanning.get()) {
            isScanning.set(false);
            try {
                if (mAdapter == null || mScanner == null) {
                    mCallback.onScanError(String.format("stop error mAdapter:%s mScanner:%s", mAdapter, mScanner));
                } else {
                    if (mAdapter.isEnabled()) {
                        mScanner.flushPendingScanResults(mScanCallback); //先强制返回一次扫描结果
                        mScanner.stopScan(mScanCallback);
                        LogHelper.d(TAG, String.format("mScanner:%s stopScan", mScanner));
                        mCallback.onStopScan();
                    } else {
                        mCallback.onScanError("stop error because bluetooth disable");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                mCallback.onScanError(String.format("stop error exception:%s", e.getMessage()));
            }

        } else {
            mCallback.onScanError("stop error because isScanning:false");
        }
        // Cleared on every path, including the not-scanning error, so the next start fetches a
        // fresh adapter and scanner.
        mAdapter = null;
        mScanner = null;
    }
}
