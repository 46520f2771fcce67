/*
 * Sends log messages to logcat, or to an ILogCallback set through setILogCallback instead. Level
 * methods add a "BLE-" prefix to the tag and call print, which drops empty messages and also gives
 * the callback the time, process id and thread id.
 */
package net.fennora.sytaren.bluetooth.utils;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.PrintWriter;
import java.io.StringWriter;

import net.fennora.sytaren.bluetooth.callback.ILogCallback;

public class LogHelper {

    @Nullable
    public static ILogCallback mLogCallback;
    public static void setILogCallback(@Nullable ILogCallback callback) {
        mLogCallback = callback;
    }

    public static void v(String tag, String msg) {
        print(Log.VERBOSE, "BLE-" + tag, msg);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, "BLE-" + tag, msg);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, "BLE-" + tag, msg);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, "BLE-" + tag, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, "BLE-" + tag, msg);
    }

    /**
     * A null throwable is ignored; otherwise the full stack trace becomes the message, and the tag
     * is passed on without the "BLE-" prefix.
     */
    public static void e(String tag, Throwable throwable) {
        if (throwable == null) {
            return;
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        print(Log.ERROR, tag, sw.toString());
    }

    public static synchronized void print(int priority, String tag, String msg) {
        if (TextUtils.isEmpty(msg)) return;
        long pid = android.os.Process.myPid();
        long tid = Thread.currentThread().getId();
        // The field is read once into a local so a concurrent setILogCallback cannot change it
        // between the null check and the call.
        ILogCallback callback = mLogCallback;
        if (callback == null) {
            Log.println(priority, tag, msg);
        } else {
            try {
                callback.print(System.currentTimeMillis(), pid, tid, priority, tag, msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
