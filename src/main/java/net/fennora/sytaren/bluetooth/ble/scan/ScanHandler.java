/*
 * Owns one scan presenter and drives it from a dedicated HandlerThread, so start and stop requests
 * from any thread run one at a time, in order. Two compile-time flags choose the presenter, and
 * its events pass through a logging wrapper to the outer callback. Each public request first
 * clears queued messages, so only the latest request survives. Start requests are delayed 600 ms,
 * while stop is sent at once.
 */
package net.fennora.sytaren.bluetooth.ble.scan;

import android.bluetooth.BluetoothDevice;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import net.fennora.sytaren.bluetooth.bean.IDevice;
import net.fennora.sytaren.bluetooth.callback.IScanCallback;
import net.fennora.sytaren.bluetooth.utils.LogHelper;

public class ScanHandler {

    /**
     *  是否使用 nordic-ble-android-library 的方案
     */
    public static final boolean USE_NORDIC_SEMI = true;

    public static final boolean isLollipop = true;

    public static final String TAG = ScanHandler.class.getSimpleName();

    public static final int MESSAGE_START_UI = 1;
    public static final int MESSAGE_START_BACKGROUND = 2;
    public static final int MESSAGE_STOP = 3;

    public HandlerThread mScanThread;
    @NonNull
    public Handler mHandler;


    @NonNull
    public IScanCallback mOutScanCallback;
    @NonNull
    public ScanPresenter mScanPresenter;

    public ScanHandler(@NonNull IScanCallback outScanCallback) {
        mOutScanCallback = outScanCallback;
        // Forwards every event unchanged to the outer callback, logging all of them except the
        // raw-record variant.
        IScanCallback callback = new IScanCallback() {

            @Override
            public void onStartScan(int scanMode) {
                LogHelper.d(TAG, "onStartScan() -->>> scanMode: " + scanMode);
                mOutScanCallback.onStartScan(scanMode);
            }

            @Override
            public void onScanDevice(@NonNull IDevice device) {
                LogHelper.d(TAG, "onScanDevice()->device:" + device);
                mOutScanCallback.onScanDevice(device);
            }

            @Override
            public void onScanDevice(@NonNull BluetoothDevice device, @NonNull byte[] scanRecord) {
                mOutScanCallback.onScanDevice(device, scanRecord);
            }

            @Override
            public void onStopScan() {
                LogHelper.d(TAG, "onStopScan() -->>> ");
                mOutScanCallback.onStopScan();
            }

            @Override
            public void onScanError(String errorCode) {
                LogHelper.d(TAG, "onScanError() -->>> msg: " + errorCode);
                mOutScanCallback.onScanError(errorCode);

            }
        };
        // With USE_NORDIC_SEMI true, the compat-library presenter is the one built; the other
        // branches apply only if the flags change.
        if (USE_NORDIC_SEMI) {
            mScanPresenter = new NordicSemiScanPresenter(callback);
        } else if (isLollipop) {
            mScanPresenter = new LollipopScanPresenter(callback);
        } else {
            mScanPresenter = new NormalScanPresenter(callback);
        }
        LogHelper.d(TAG, "init ScanHandler isLollipop:" + isLollipop);
        if (mScanThread == null) {
            // Every presenter start and stop call runs on this thread through mHandler.
            mScanThread = new HandlerThread("ScanDevices");
            mScanThread.start();
        }
        mHandler = new Handler(mScanThread.getLooper());
    }



    /**
     * 开始持续扫描(前台扫描)
     */
    public void startUiScan() {
        // Dropping queued messages first means calls made within 600 ms of each other collapse
        // into the last one. For example, startBackgroundScan followed by startUiScan 200 ms later
        // yields only a UI scan.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(MESSAGE_START_UI, 600);
    }

    /**
     * 开始持续扫描(后台扫描)
     */
    public void startBackgroundScan() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(MESSAGE_START_BACKGROUND, 600);
    }

    /**
     * 停止持续扫描
     */
    public void stopScan() {
        mHandler.removeCallbacksAndMessages(null);
        // Sent without delay, and it also cancels any start still waiting out its 600 ms.
        mHandler.sendEmptyMessage(MESSAGE_STOP);
    }

    public boolean isScanning() {
        return mScanPresenter.isScanning();
    }

    public void onBluetoothChanged(boolean isOn) {
        // Only a switch-off triggers action; turning Bluetooth on does not restart a scan.
        if (!isOn) {
            stopScan();
        }
    }

    public void onDestroy() {
        // The queue is cleared before the presenter is destroyed so no queued start runs on it.
        // quitSafely then ends the thread after messages that are already due.
        mHandler.removeCallbacksAndMessages(null);
        mScanPresenter.destroy();
        mScanThread.quitSafely();
    }

    public class Handler extends android.os.Handler {

        public Handler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_START_UI:
                    // A running scan is stopped first because each presenter's start refuses to
                    // run while isScanning is set. This lets a UI request replace a background
                    // scan and the other way round.
                    if (mScanPresenter.isScanning()) {
                        mScanPresenter.stop();
                    }
                    mScanPresenter.startUi();
                    break;
                case MESSAGE_START_BACKGROUND:
                    if (mScanPresenter.isScanning()) {
                        mScanPresenter.stop();
                    }
                    mScanPresenter.startBackground();
                    break;
                case MESSAGE_STOP:
                    if (mScanPresenter.isScanning()) {
                        mScanPresenter.stop();
                    }
                    break;
            }
        }
    }
}
