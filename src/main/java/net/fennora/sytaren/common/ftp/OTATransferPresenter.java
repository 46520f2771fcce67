/*
 * Sends OTA package files to the connected car in fixed-size chunks on a dedicated thread, spacing
 * the chunks by a minimum interval. start() launches ExecuteSendThread. For each JSON item the
 * thread builds a "sid.vc" key, resolves a file name through OtaManager, and reads the file
 * chunkSize bytes at a time, queueing each chunk as ECP_P2C_OTA_DATA. After each chunk it waits on
 * mMutex until wakeUp sets mWoken, release() is called, or the car link stops connecting.
 * release() sets the shared released flag, which stops reading and suppresses the finish dialog;
 * without a release, handleTransferFinish runs after the last item.
 */
package net.fennora.sytaren.common.ftp;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_OTA_DATA;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.L;

import org.json.JSONObject;

public class OTATransferPresenter {

    private static final String TAG = "OTATransferPresenter";
    /**
     * Each object is read for a "sid" string and a "vc" int; missing keys fall back to optString
     * and optInt defaults.
     */
    @NonNull
    public final List<JSONObject> items;
    /**
     * Bytes requested per read. With a value of zero, read returns 0 and each file sends nothing.
     */
    public final int chunkSize;
    /**
     * The minimum time between queueing one chunk and sending the next. It also serves as the wait
     * timeout, raised to at least 1 ms.
     */
    public final long sendIntervalMillis;
    @NonNull
    protected final Object mMutex = new Object();
    /**
     * Set by wakeUp and cleared by the sender after every wait, so each chunk needs its own
     * wake-up.
     */
    private boolean mWoken = false;
    public boolean running = false;
    @NonNull
    public final AtomicBoolean released = new AtomicBoolean(false);

    public OTATransferPresenter(@NonNull List<JSONObject> items, int chunkSize, long sendIntervalMillis) {
        this.items = items;
        this.chunkSize = chunkSize;
        this.sendIntervalMillis = sendIntervalMillis;
    }

    /**
     * If the car link is not connecting, this only logs. Otherwise it shows the finish dialog on
     * the main thread, whose callback pops every layer.
     */
    public final void handleTransferFinish() {
        if (!PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().isConnecting()) {
            L.e(TAG, "handleTransferFinish pxc is disconnected");
            return;
        }
        CBThreadPoolExecutor.runOnMainThread(() -> OtaManager.get().showPhoneOtaTransferFinishDialog(() -> {
            LayerManager.get().popAll();
        }));
    }

    public boolean isRunning() {
        return running;
    }

    public void release() {
        // The released flag is set before notifyAll, so a woken sender sees it in its loop
        // condition and stops.
        running = false;
        released.set(true);
        synchronized (mMutex) {
            mMutex.notifyAll();
        }
    }

    public void start() {
        new ExecuteSendThread().start();
    }

    public class ExecuteSendThread extends Thread {

        private ExecuteSendThread() {
            super("OTATransferSendThread");
        }

        /**
         * Worked example: with a 100 ms interval and a callback 30 ms after queueing, waitTime is
         * 70, so wakeUp is scheduled 70 ms later. A callback after 150 ms wakes the sender at
         * once.
         */
        public final void waitForInterval(long invokeTimeStamp) {
            long interval = (SystemClock.uptimeMillis() - invokeTimeStamp);
            long waitTime = sendIntervalMillis - interval;
            if (waitTime > 0) {
                CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(this::wakeUp, (int) waitTime);
            } else {
                wakeUp();
            }
        }

        public final void wakeUp() {
            synchronized (mMutex) {
                mWoken = true;
                mMutex.notifyAll();
            }
        }

        @Override
        public void run() {
            try {
                running = true;
                File file;
                FileInputStream fileInputStream;
                byte[] bytes;
                int readLength, count;
                File otaDir = OtaManager.getOtaDir();
                // An item with no resolvable file name, or whose file does not exist, is logged
                // and skipped, and the loop moves on to the next item.
                for (int i = 0; i < items.size(); i++) {
                    JSONObject object = items.get(i);
                    String sid = object.optString("sid");
                    int version = object.optInt("vc");
                    String key = sid + "." + version;
                    String fileName = OtaManager.getFullName(key);
                    if (TextUtils.isEmpty(fileName)) {
                        L.e(TAG, "ExecuteSendThread fileName is null, key: " + key);
                        continue;
                    }
                    file = new File(otaDir, fileName);
                    if (!file.exists()) {
                        L.e(TAG, "ExecuteSendThread file not exist");
                        continue;
                    }
                    L.d(TAG, "ExecuteSendThread file path: " + file.getAbsolutePath() + ", size: " + file.length());
                    fileInputStream = null;
                    try {
                        fileInputStream = new FileInputStream(file);
                        bytes = new byte[chunkSize];
                        // count only numbers the chunks for logging.
                        readLength = count = 0;
                        while (!released.get() && (readLength = fileInputStream.read(bytes)) > 0) {
                            count++;
                            // Only a short final read is trimmed. For example, with a chunkSize of
                            // 4096 and a 10000-byte file, the reads are 4096, 4096 and 1808, and
                            // the third is copied to 1808 bytes.
                            byte[] values = readLength < chunkSize ? Arrays.copyOf(bytes, readLength) : bytes;
                            L.d(TAG, "readLength is: " + readLength + ", count is: " + count);
                            Application context = MainApplication.getInstance();
                            ECP_P2C_OTA_DATA data = new ECP_P2C_OTA_DATA(context);
                            // The timestamp is taken just before queueing, so the interval is
                            // measured from when the chunk was queued.
                            long time = SystemClock.uptimeMillis();
                            data.setData(sid, values, () -> {
                                waitForInterval(time);
                            });
                            PXCService.getInstance(context).getPXCForCar().addSendCmdIfConnected(data);
                            // Block until the send callback (after the interval) or release() wakes this thread,
                            // or the car link is no longer connected
                            synchronized (mMutex) {
                                while (!mWoken && !released.get()
                                        && PXCService.getInstance(context).getPXCForCar().isConnecting()) {
                                    // The timed wait makes the loop recheck the connection at
                                    // least once per interval. The floor of 1 ms matters because
                                    // wait(0) would block until notified.
                                    mMutex.wait(Math.max(1L, sendIntervalMillis));
                                }
                                mWoken = false;
                            }
                        }
                    } finally {
                        if (fileInputStream != null) {
                            try {
                                fileInputStream.close();
                            } catch (IOException e) {
                                L.e(TAG, e);
                            }
                        }
                    }
                }
                // The finish step runs only when all items were processed without release(). Any
                // exception, including an interrupted wait or an I/O error, is logged and ends the
                // thread.
                running = false;
                if (!released.get()) {
                    handleTransferFinish();
                }
            } catch (Exception e) {
                L.e(TAG, e);
            }
        }
    }
}
