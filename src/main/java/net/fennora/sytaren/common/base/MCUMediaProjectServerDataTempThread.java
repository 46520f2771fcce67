/*
 * Reads the socket input on its own thread and quits once data stops arriving, timed by a message
 * counter on mHandler. run posts message 1 to start the countdown; each read clears pending
 * messages and posts message 2, which zeroes the count and schedules message 1 a second later.
 * Message 1 adds one and reschedules itself until the count reaches 6, then quits the thread, so
 * about 5 to 6 silent seconds end it. mHandler must be set, on a running looper, before run
 * starts.
 */
package net.fennora.sytaren.common.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.AbstractSocket;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.WeakReferenceHandler;

/**
 * 接收MCU数据，长时间接收不到数据时退出线程
 */
public class MCUMediaProjectServerDataTempThread extends MCUMediaProjectServerDataExecuteThread {

    private static final String TAG = "MCUMediaProjectServerDataTempThread";

    public Handler mHandler;

    protected MCUMediaProjectServerDataTempThread(AbstractSocket socket) throws IOException {
        super(socket);
    }

    @Override
    public void run() {
        try {
            mHandler.obtainMessage(1).sendToTarget();
            // Each read fills at most 5 bytes; the log decodes the whole buffer, so a short read
            // also shows bytes left from earlier reads.
            byte[] data = new byte[5];
            while (!isQuit()) {
                int receive = mInputStream.read(data);
                if (receive == -1) break;
                L.d(TAG, "receive: " + receive + " , " + new String(data, StandardCharsets.UTF_8));
                mHandler.removeCallbacksAndMessages(null);
                mHandler.obtainMessage(2).sendToTarget();
            }
        } catch (Throwable e) {
            L.e(TAG, e);
        } finally {
            quit();
        }
    }

    @Override
    public void quit() {
        super.quit();
        mHandler.getLooper().quit();
    }

    public static final class MyHandler extends WeakReferenceHandler<MCUMediaProjectServerDataTempThread> {

        public int count;

        protected MyHandler(MCUMediaProjectServerDataTempThread thread, Looper looper) {
            super(thread, looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            L.d(TAG, "handleMessage: " + msg.what + ", count is: " + count);
            if (msg.what == 1) {
                count++;
                if (count < 6) {
                    sendMessageDelayed(obtainMessage(1), 1000);
                } else {
                    MCUMediaProjectServerDataTempThread reference = mWeakReferenceInstance.get();
                    if (reference != null) {
                        reference.quit();
                    }
                }
            } else {
                count = 0;
                sendMessageDelayed(obtainMessage(1), 1000);
            }
        }
    }
}
