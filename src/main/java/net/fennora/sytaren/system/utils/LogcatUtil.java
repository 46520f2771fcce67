/*
 * Copies the device's logcat output into logcat.txt in the app log directory on a dedicated
 * background thread. enableLogcat(true) sets the volatile startPrint flag and posts MESSAGE_START.
 * The handler then starts a logcat process and appends lines while the flag stays true, destroying
 * the process afterwards.
 */
package net.fennora.sytaren.system.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;

import cn.trinea.android.common.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import net.fennora.sytaren.utils.FileStorageManager;

public class LogcatUtil {
    public static LogcatUtil instance;

    public static LogcatUtil getInstance() {
        synchronized (LogcatUtil.class) {
            if (instance == null) {
                instance = new LogcatUtil();
            }
        }
        return instance;
    }

    public final static int MESSAGE_START = 1;

    public volatile boolean startPrint = false;
    public final Handler handler;
    public final HandlerThread mHandlerThread = new HandlerThread("LogcatThread", Thread.MAX_PRIORITY);
    public LogcatUtil() {
        // The thread must be started first, since getLooper returns null for a thread that has not
        // started.
        mHandlerThread.start();
        File file = new File(FileStorageManager.getLogDir().getAbsolutePath(), "logcat.txt");
        final String logcatFilePath = file.getAbsolutePath();
        handler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == MESSAGE_START) {
                    String line;
                    Process process = null;
                    try {
                        process = Runtime.getRuntime().exec("logcat");
                        BufferedReader bufferedReader = new BufferedReader(
                                new InputStreamReader(process.getInputStream()));

                        // readLine blocks, so clearing the flag stops copying only after another
                        // line arrives; each line reopens the file in append mode.
                        while (startPrint && (line = bufferedReader.readLine()) != null) {
                            FileUtils.writeFile(logcatFilePath, line + "\n", true);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (process != null) {
                            process.destroy();
                        }
                    }
                }
            }
        };
    }


    public void enableLogcat(boolean startPrint) {
        this.startPrint = startPrint;
        if (startPrint) {
            // A start while copying is already running queues another message, which runs on the
            // same single thread only after the current loop ends.
            handler.sendEmptyMessage(MESSAGE_START);
        }
    }

}
