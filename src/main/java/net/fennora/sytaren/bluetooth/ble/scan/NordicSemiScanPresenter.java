/*
 * Runs a BLE scan through the compat BluetoothLeScannerCompat library and reports discovered
 * devices to mCallback in periodic bulk rather than per packet. Scan callbacks post each result to
 * a main-thread Handler, which stores the first device and raw record seen per address in
 * mScanRetMap under a write lock. A single-thread scheduler, started by start and shut down by
 * stop or a scan failure, posts mRefreshTask to the same Handler every 2000 ms. That task copies
 * the map under the read lock and passes every stored entry to onScanDevice. stop empties the map,
 * so each scan session begins with no devices.
 */
package net.fennora.sytaren.bluetooth.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.fennora.sytaren.bluetooth.callback.IScanCallback;
import net.fennora.sytaren.bluetooth.utils.LogHelper;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * nordicsemi-android-support-v18-scanner 方案
 */
class NordicSemiScanPresenter extends ScanPresenter {

    /**
     * Created on demand by startBulkReporterThread and nulled by stopBulkReporterThread, since a
     * shut-down executor accepts no new tasks.
     */
    public ScheduledExecutorService mScheduler;

    /**
     * One stored discovery: the device and the advertisement bytes from the first result seen for
     * its address.
     */
    public static class ScanRet {
        @NonNull
        public BluetoothDevice device;
        @NonNull
        public byte[] record;

        public ScanRet(@NonNull BluetoothDevice device, @NonNull byte[] record) {
            this.device = device;
            this.record = record;
        }
    }

    @Nullable
    public BluetoothAdapter mAdapter;
    /**
     * Keyed by device address. It is written on the main thread by the result handlers and cleared
     * by stop on whichever thread calls it, so every access goes through the read/write lock
     * below.
     */
    @NonNull
    public final Map<String, ScanRet> mScanRetMap = new HashMap<>();

    @NonNull
    public final ReadWriteLock lock = new ReentrantReadWriteLock();
    @NonNull
    public final Lock readLock = lock.readLock();
    @NonNull
    public final Lock writeLock = lock.writeLock();


    @NonNull
    public final ScanCallback mLeScanCallback = new ScanCallback() {
        // Elapsed time of the previous batch, kept across batches for the 450 ms throttle below.
        public long lastTimestamp;

        @Override
        public void onBatchScanResults(@NonNull List<ScanResult> results) {
            super.onBatchScanResults(results);
            LogHelper.d(TAG, "onBatchScanResults results:" + results.size());
            final long currentTimestamp = SystemClock.elapsedRealtime();
            // A batch is kept only if the previous one arrived more than 450 ms earlier, and
            // lastTimestamp moves on either way. For example, with batches at 10000 and 10300 ms,
            // 10000 < 10300 - 450 = 9850 is false, so the second batch is dropped. A third batch
            // at 10800 compares 10300 < 10350 and is kept.
            if (lastTimestamp < currentTimestamp - 450) {
                onDevicesDiscovered(results);
            }
            lastTimestamp = currentTimestamp;
        }

        @Override
        public void onScanResult(int callbackType, @NonNull ScanResult result) {
            super.onScanResult(callbackType, result);
            // Single results skip the throttle and are handed straight to the main-thread handler.
            onDeviceDiscovered(result);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            LogHelper.e(TAG, "onScanFailed errorCode:" + errorCode);
            // The platform did not start the scan: its flag, reporter and registration with the
            // scanner end here, so a later start is not refused as already started.
            isScanning.set(false);
            stopBulkReporterThread();
            BluetoothLeScannerCompat.getScanner().stopScan(mLeScanCallback);
            // The error code is turned into its constant name before it reaches the caller.
            mCallback.onScanError(convertSwitchError(errorCode));
        }
    };


    /**
     * Runs on the main thread. The map is copied under the read lock so the onScanDevice callbacks
     * run without holding it. Every stored device is reported again on each tick, not only new
     * ones.
     */
    public final Runnable mRefreshTask = () -> {
        Map<String, ScanRet> retMap;
        try {
            readLock.lock();
            retMap = new HashMap<>(mScanRetMap);
        } finally {
            readLock.unlock();
        }
        LogHelper.d(TAG, "mDevices: " + retMap.size());
        for (ScanRet ret : retMap.values()) {
            onScanDevice(ret.device, ret.record);
        }
    };

    /**
     * Runs on the scheduler thread and only forwards mRefreshTask to the main Handler. Once
     * destroy nulls mHandler, the tick does nothing.
     */
    public final Runnable mRefreshTaskFromOtherThread = new Runnable() {

        @Override
        public void run() {
            if (mHandler != null) {
                mHandler.post(mRefreshTask);
            }
        }
    };


    @Nullable
    public Handler mHandler;


    public NordicSemiScanPresenter(IScanCallback callback) {
        super(callback);
        // Bound to the main looper, so result storage and bulk reports both happen on the main
        // thread.
        mHandler = new Handler(Looper.getMainLooper());
    }


    @Override
    public void destroy() {
        super.destroy();
        // Pending posts are removed and the Handler is nulled. The null checks in the posting
        // methods then drop any later result or tick.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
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
                    // The flag and the reporter are set up before startScan so results arriving at
                    // once pass the isScanning check in onScanResult. The inner catch undoes both
                    // if startScan throws, then rethrows so the outer catch reports the error.
                    isScanning.set(true);
                    // The first report comes 400 ms after start, then one every 2000 ms.
                    startBulkReporterThread(2000L);

                    try {
                        BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
                        ScanSettings.Builder builder = new ScanSettings.Builder();
                        builder.setScanMode(modeScan);

                        // From Android 8.0, extended advertisements on every PHY the controller
                        // supports are included. Null filters report every advertiser.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            builder.setLegacy(false);
                            builder.setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED);
                        }

                        scanner.startScan(null, builder.build(), mLeScanCallback);
                    } catch (RuntimeException e) {
                        isScanning.set(false);
                        stopBulkReporterThread();
                        throw e;
                    }
                    LogHelper.d(TAG, "startScan");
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
        start(ScanSettings.SCAN_MODE_LOW_LATENCY);
    }

    @Override
    public void startBackground() {
        start(ScanSettings.SCAN_MODE_LOW_POWER);
    }

    @Override
    public synchronized void stop() {
        // The flag is cleared first, so results still queued on the Handler are ignored by the
        // isScanning checks in onScanResult and onScanResultList.
        if (isScanning.get()) {
            isScanning.set(false);
            try {
                // Teardown order: stop the reporter, unregister the scan callback, then empty the
                // map under the write lock so the next session starts with no devices.
                if (mAdapter != null) {
                    stopBulkReporterThread();
                    final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
                    scanner.stopScan(mLeScanCallback);
                    LogHelper.d(TAG, "stopLeScan");
                    try {
                        writeLock.lock();
                        mScanRetMap.clear();
                    } finally {
                        writeLock.unlock();
                    }
                    mCallback.onStopScan();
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
        // Cleared on every path so the next start fetches the default adapter again.
        mAdapter = null;
    }

    /**
     * interval is the period between ticks in milliseconds; the first tick comes after a fixed 400
     * ms.
     */
    public void startBulkReporterThread(long interval) {
        if (mScheduler == null) {
            mScheduler = Executors.newSingleThreadScheduledExecutor();
        }
        mScheduler.scheduleAtFixedRate(mRefreshTaskFromOtherThread, 400L, interval, TimeUnit.MILLISECONDS);
    }

    public void stopBulkReporterThread() {
        if (mScheduler != null) {
            // Under the executor's default policy, shutdown cancels the periodic task. Dropping
            // the reference lets the next start create a fresh executor.
            mScheduler.shutdown();
            mScheduler = null;
        }
    }

    /**
     * 新增的蓝牙设备
     */
    public void onDevicesDiscovered(List<ScanResult> results) {
        // Batch and single results are both moved to the main thread before they touch the map.
        if (mHandler != null) {
            mHandler.post(() -> NordicSemiScanPresenter.this.onScanResultList(results));
        }
    }

    public void onDeviceDiscovered(ScanResult result) {
        if (mHandler != null) {
            mHandler.post(() -> NordicSemiScanPresenter.this.onScanResult(result));
        }
    }


    /**
     * Keeps the first record per address. A later result for a known address returns early, and
     * the finally block still releases the lock. Results without raw record bytes are only logged.
     */
    public final void onScanResult(ScanResult result) {
        if (isScanning()) {
            try {
                writeLock.lock();
                BluetoothDevice device = result.getDevice();
                ScanRecord scanRecord = result.getScanRecord();
                if (scanRecord != null && scanRecord.getBytes() != null) {
                    final String address = device.getAddress();
                    if (mScanRetMap.containsKey(address)) return;
                    mScanRetMap.put(address, new ScanRet(device, scanRecord.getBytes()));
                } else {
                    LogHelper.w(TAG, "onScanResult device:" + device + ",scanRecord+" + scanRecord);
                }
            } finally {
                writeLock.unlock();
            }
        }
    }


    /**
     * Batch form of onScanResult with the same rules. A known address skips to the next result
     * instead of returning, and the whole batch is stored under one hold of the write lock.
     */
    public final void onScanResultList(List<ScanResult> result) {
        if (isScanning()) {
            try {
                writeLock.lock();
                for (ScanResult r : result) {
                    BluetoothDevice device = r.getDevice();
                    ScanRecord scanRecord = r.getScanRecord();
                    if (scanRecord != null && scanRecord.getBytes() != null) {
                        final String address = device.getAddress();
                        if (mScanRetMap.containsKey(address)) continue;
                        mScanRetMap.put(address, new ScanRet(device, scanRecord.getBytes()));
                    } else {
                        LogHelper.w(TAG, "onScanResult device:" + device + ",scanRecord+" + scanRecord);
                    }
                }
            } finally {
                writeLock.unlock();
            }
        }
    }


    /**
     * Maps each scan-failure code to its constant name. Any other code becomes "code:" plus the
     * number, so -5 yields code:-5.
     */
    public static String convertSwitchError(int errorCode) {
        switch (errorCode) {
            case ScanCallback.SCAN_FAILED_ALREADY_STARTED:
                return "SCAN_FAILED_ALREADY_STARTED";
            case ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                return "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED";
            case ScanCallback.SCAN_FAILED_INTERNAL_ERROR:
                return "SCAN_FAILED_INTERNAL_ERROR";
            case ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED:
                return "SCAN_FAILED_FEATURE_UNSUPPORTED";
            case ScanCallback.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES:
                return "SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES";
            case ScanCallback.SCAN_FAILED_SCANNING_TOO_FREQUENTLY:
                return "SCAN_FAILED_SCANNING_TOO_FREQUENTLY";
            default:
                return "code:" + errorCode;
        }
    }
}
