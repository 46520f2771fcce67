/*
 * Runs one shared 60-second countdown on the main thread and reports each remaining second to a
 * single registered callback. startTimer posts timeRunnable, which reschedules itself every 1000
 * ms, decrements current_time and calls onTimer. When it runs with the count at zero it calls
 * stopTimer. onTimerStop fires only when the countdown was cut short, so a full run ends with
 * onTimer(0) and no stop callback.
 */
package net.fennora.sytaren.system.utils;

import android.os.Handler;
import android.os.Looper;

import net.fennora.sytaren.utils.L;

public class BleConnectTimerHelper {
    /**
     * Only one listener is held; registering another replaces it.
     */
    public TimerCallback timerCallback;

    public interface TimerCallback {
        void onTimer(int time);
        void onTimerStop();
    }

    public static final String TAG = "BleConnectTimerHelper";

    public BleConnectTimerHelper() {}
    public static BleConnectTimerHelper sInstance;
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 获取实例，双重校验锁单例模式
     */
    public static BleConnectTimerHelper get() {
        if (sInstance == null) {
            synchronized (BleConnectTimerHelper.class) {
                if (sInstance == null) {
                    sInstance = new BleConnectTimerHelper();
                }
            }
        }
        return sInstance;
    }

    // 倒计时时长，单位秒
    public final int TIME_OUT = 60;
    public int current_time = TIME_OUT;
    public boolean timing = false;

    public void startTimer() {
        // A start while already running is ignored and does not reset the count.
        if (timing) {
            return;
        }
        timing = true;
        current_time = TIME_OUT;
        handler.post(timeRunnable);
    }

    public final Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            if (current_time == 0) {
                stopTimer();
                return;
            }
            // Rescheduled before the decrement: from 60 the callback gets 59 down to 0 over 60
            // seconds, and the run one second later stops the timer.
            handler.postDelayed(this, 1000);
            current_time--;
            L.e(TAG, "current_time ==  " + current_time);
            if (timerCallback != null) timerCallback.onTimer(current_time);
        }
    };


    public void stopTimer() {
        if (!timing) {
            return;
        }
        timing = false;
        handler.removeCallbacks(timeRunnable);
        // 如果不是由于完成倒计时停止
        if (current_time != 0 && timerCallback !=null) {
            timerCallback.onTimerStop();
        }
    }

    public void registerTimerCallback(TimerCallback timerCallback) {
        this.timerCallback = timerCallback;
    }

    public void unregisterTimerCallback() {
        this.timerCallback = null;
    }

    public boolean isTiming() {
        return timing;
    }

    public void callBackAtOnce() {
        // Gives a newly registered listener the current count at once instead of after up to a
        // second; it runs on the caller's thread, not the handler's.
        if (current_time > 0 && timing && timerCallback != null) {
            timerCallback.onTimer(current_time);
        }
    }
}
