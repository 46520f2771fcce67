package net.fennora.sytaren.utils;

import android.content.Context;

import net.fennora.sytaren.common.base.MainApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The debug record of a projection session: one CSV line per encoded frame's costs (cost file) and
 * per shown frame (frame file), in the app's files under frame_record/. start opens the session's
 * files, stop closes them; lines outside a session are dropped.
 */
public class FrameRecordUtil {

    private static final String TAG = "FrameRecordUtil";
    private static Writer sCost;
    private static Writer sFrame;

    public static synchronized void start() {
        if (sCost != null) {
            return;
        }
        Context context = MainApplication.getInstance();
        File dir = new File(context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir(), "frame_record");
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        try {
            sCost = new FileWriter(new File(dir, "cost_" + stamp + ".csv"));
            sFrame = new FileWriter(new File(dir, "frame_" + stamp + ".csv"));
        } catch (IOException e) {
            L.e(TAG, e);
            stop();
        }
    }

    public static synchronized void writeCost(String csvLine) {
        write(sCost, csvLine);
    }

    public static synchronized void writeFrame(String csvLine) {
        write(sFrame, csvLine);
    }

    public static synchronized void stop() {
        close(sCost);
        close(sFrame);
        sCost = null;
        sFrame = null;
    }

    private static void write(Writer writer, String line) {
        if (writer == null) {
            return;
        }
        try {
            writer.write(line);
            writer.write('\n');
            writer.flush();
        } catch (IOException e) {
            L.e(TAG, e);
        }
    }

    private static void close(Writer writer) {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                L.e(TAG, e);
            }
        }
    }
}
