/*
 * Streams MCU data over a socket with credit-based flow control. run starts a receive thread whose
 * read values become the frame credit in mAuto_send_frame_cnt and which wakes the sender through
 * mMutex. The sending loop waits while credit is zero or less, sends one message per credit from
 * sendRVData, and paces itself at 1000/wantFps ms. An InnerHandler watchdog on its own thread
 * ticks every second, and the receive thread resets its count; fifteen ticks without a reset quit
 * the connection. quit reports the status change and clears the shared cache.
 */
package net.fennora.sytaren.common.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.sdk_communication.AbstractSocket;
import net.fennora.sytaren.sdk_communication.PXCForMCULite;
import net.fennora.sytaren.sdk_communication.mcu.MirrorCmdBase;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.WeakReferenceHandler;

class MCUMediaProjectServerDataExecuteThread extends MediaProjectServerDataExecuteThread {

    private static final String TAG = "MCUMediaProjectServerDataExecuteThread";

    public final MirrorCmdBase mCmdBase;
    /**
     * Watchdog ticks since the receive thread last started a read; the receive thread resets it
     * and InnerHandler increments it.
     */
    public int mRVTimeoutCount = 0;
    /**
     * Uptime of the last weather and GPS queries; they start at 0, so the first check measures
     * against boot time.
     */
    public long mWeatherTimestamp;
    public long mGpsTimestamp;
    @Nullable
    public HandlerThread mHandlerThread;
    @Nullable
    public Handler mBackgroundHandler;

    public MCUMediaProjectServerDataExecuteThread(AbstractSocket socket) throws IOException {
        super(socket);

        // Clears any handler state before the watchdog thread and handler are created here.
        releaseHandlerResources();

        mHandlerThread = new HandlerThread("MCU-RV-Data", Thread.MAX_PRIORITY);
        mHandlerThread.start();

        mBackgroundHandler = new InnerHandler(this, mHandlerThread.getLooper());

        // Commands go out on the same output stream the base class opened for the socket.
        mCmdBase = new MirrorCmdBase();
        mCmdBase.setOutputStream(mOutputStream);
    }

    @Override
    public void run() {
        try {
            MCUDataConfig mcuDataConfig = MCUMediaDataCache.getInstance().getDataConfig();
            if (null == mcuDataConfig) {
                L.e(TAG, "MCUDataConfig is null");
                return;
            }

            // Projection status listeners are notified on the main thread.
            CBThreadPoolExecutor.runOnMainThread(() -> sInstance.onProjectionStatusChanged(true));

            // Arms the first watchdog tick one second from now.
            mBackgroundHandler.sendEmptyMessageDelayed(0, 1000);

            Thread dataReceiveThread = new Thread(() -> {
                try {
                    while (!this.isQuit()) {
                        // Reset before each blocking read, so the watchdog counts how long the
                        // read has been waiting.
                        mRVTimeoutCount = 0;
                        int ackFrames = mInputStream.read();
                        // Each read replaces the credit rather than adding to it.
                        mAuto_send_frame_cnt.set(ackFrames);
                        L.v(TAG, "receive ackFrames is: " + mAuto_send_frame_cnt.get());
                        Thread.sleep(50);
                        synchronized (mMutex) {
                            mMutex.notifyAll();
                        }

                        // A negative read means the stream has ended, so the connection is quit.
                        if (ackFrames < 0) {
                            L.d(TAG, "quit when reached the end of the stream");
                            quit();
                        }
                    }
                } catch (Throwable e) {
                    L.e(TAG, e);
                }
            });
            dataReceiveThread.setName("MCU-RV-Data-Receive");
            dataReceiveThread.start();

            int count = 0;
            while (!this.isQuit()) {
                int fc = mAuto_send_frame_cnt.get();
                if (fc <= 0) {
                    synchronized (mMutex) {
                        L.d(TAG, "mMutex wait() begin");
                        // The credit is checked again under the lock, so a notify that lands
                        // between the outer check and wait() is not missed.
                        if (mAuto_send_frame_cnt.get() <= 0) mMutex.wait();
                        L.d(TAG, "mMutex wait() end");
                    }
                }
                // After waking, a message is sent only if the thread is still running and credit
                // remains.
                if (!this.isQuit() && mAuto_send_frame_cnt.get() > 0) {
                    StringBuilder s = new StringBuilder();
                    s.append("sendRVData():");
                    if (sendRVData(s)) {
                        mAuto_send_frame_cnt.decrementAndGet();
                        s.append(String.format(" count(%s), frame_cnt(%s)", count, mAuto_send_frame_cnt.get()));
                        L.v(TAG, s.toString());
                        // Pacing example: wantFps 20 gives a 50 ms sleep after each send.
                        Thread.sleep(1000 / mcuDataConfig.wantFps);
                        count++;
                    } else {
                        // When nothing is pending, the credit is kept and the loop retries after
                        // the same delay.
                        Thread.sleep(1000 / mcuDataConfig.wantFps);
                        L.d(TAG, "skip sendRVData() because data is null");
                        continue;
                    }
                    // Query GPS once a minute, otherwise weather every 4 hours
                    if (PXCForMCULite.supportGPS() && SystemClock.uptimeMillis() - mGpsTimestamp >= 60 * 1000) {
                        sInstance.onQueryMCUGps();
                        mGpsTimestamp = SystemClock.uptimeMillis();
                    } else if (PXCForMCULite.supportWeather()
                            && SystemClock.uptimeMillis() - mWeatherTimestamp >= 4 * 60 * 60 * 1000) {
                        sInstance.onQueryMCUWeather();
                        mWeatherTimestamp = SystemClock.uptimeMillis();
                    }
                }
            }
            // Waits for the receive thread before the finally block quits.
            dataReceiveThread.join();
        } catch (Throwable e) {
            L.e(TAG, e);
        } finally {
            // Runs even after the early return for a missing config, so cleanup and the status
            // callback still happen.
            quit();
        }
    }

    /**
     * Sends at most one message per call, in the order GPS, then weather, then image. GPS and
     * weather are one-shot and are cleared after writing. The image stays cached, so the same
     * frame is sent again until a new one is published. Returns false only when all three are
     * null.
     */
    public final boolean sendRVData(StringBuilder s) throws IOException {
        MCUMediaDataCache mediaDataCache = MCUMediaDataCache.getInstance();

        byte[] gpsData = mediaDataCache.getGpsData();
        byte[] weatherData = mediaDataCache.getWeatherData();
        byte[] imageData = mediaDataCache.getImageData();

        if (null != gpsData) {
            // GPS data
            s.append(String.format("type(%s), length(%s),", (byte) 0x02, gpsData.length));
            mCmdBase.setCmdType((byte) 0x02);
            mCmdBase.setByteData(gpsData);
            mCmdBase.write();
            mediaDataCache.setGpsData(null);
            return true;
        }
        if (null != weatherData) {
            // weather data
            s.append(String.format("type(%s), length(%s),", (byte) 0x01, weatherData.length));
            mCmdBase.setCmdType((byte) 0x01);
            mCmdBase.setByteData(weatherData);
            mCmdBase.write();
            mediaDataCache.setWeatherData(null);
            return true;
        }
        if (null != imageData) {
            // image data
            s.append(String.format("type(%s), length(%s),", (byte) 0x00, imageData.length));
            mCmdBase.setCmdType((byte) 0x00);
            mCmdBase.setByteData(imageData);
            mCmdBase.write();
            return true;
        }
        return false;
    }

    @Override
    public Integer getDisplayId() {
        return 0;
    }

    @Override
    public void quit() {
        if (!isQuit())
            CBThreadPoolExecutor.runOnMainThread(() -> sInstance.onProjectionStatusChanged(false));
        super.quit();
        // A temp-thread instance stops the main data thread. Any other instance releases the image
        // reader and stops the temp thread instead.
        if (this instanceof MCUMediaProjectServerDataTempThread) {
            MediaProjectService.getInstance().quitDataThread();
        } else {
            releaseImageReader();
            MediaProjectService.getInstance().quitTempDataThread();
        }
        MCUMediaDataCache.getInstance().release();
        releaseHandlerResources();
    }

    public synchronized void releaseImageReader() {
        MCUMediaDataCache.getInstance().releaseImageReader();
    }

    public final void releaseHandlerResources() {
        if (null != mBackgroundHandler) {
            mBackgroundHandler.removeCallbacksAndMessages(null);
            mBackgroundHandler = null;
        }
        if (null != mHandlerThread) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
    }

    /**
     * Always true for the MCU connection.
     */
    @Override
    public boolean receiveFirstCmd() {
        return true;
    }


    /**
     * Each tick checks the timeout count. Example: fifteen ticks (about 15 s) with no read
     * starting ends the connection and the MCU PXC thread; otherwise the count is increased and
     * the next tick is scheduled.
     */
    public class InnerHandler extends WeakReferenceHandler<MCUMediaProjectServerDataExecuteThread> {
        public InnerHandler(MCUMediaProjectServerDataExecuteThread reference, Looper looper) {
            super(reference, looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            L.v(TAG, "rv data count: " + mRVTimeoutCount);
            if (mRVTimeoutCount >= 15) {
                L.e(TAG, "mcu rv data write timeout");
                quit();
                MediaProjectService.getInstance().quitMCUPXCThread();
            } else {
                mRVTimeoutCount++;
                sendEmptyMessageDelayed(0, 1000);
            }
        }

    }
}
