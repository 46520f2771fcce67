package net.fennora.sytaren.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The project's logger: prints to logcat (when enabled) and appends the lines at or above the write
 * level to a daily log file; ps/cd/c lines also go to a daily "simple" file, panic lines to one
 * panic file that the debug page reads and deletes.
 */
public class L {

    private static final long KEEP_DAYS_MS = 7L * 24 * 60 * 60 * 1000;
    private static final String PANIC_FILE = "panic.log";

    private static volatile boolean sLogcat = true;
    private static volatile int sWriteLevel = Log.ERROR;
    private static File sLogDir;
    private static File sSimpleDir;

    public static synchronized void init(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        sLogDir = new File(base, "log");
        sSimpleDir = new File(base, "simple_log");
        sLogDir.mkdirs();
        sSimpleDir.mkdirs();
    }

    public static void setLogLevel(int level) {
        sWriteLevel = level;
    }

    public static void enableLogcat(boolean enable) {
        sLogcat = enable;
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        log(Log.DEBUG, tag, msg + '\n' + stack(tr));
    }

    /** A debug line too long for one logcat entry, printed in pieces of 3000 characters. */
    public static void d_tolong(String tag, String msg) {
        if (msg == null || msg.length() <= 3000) {
            d(tag, msg);
            return;
        }
        for (int i = 0; i < msg.length(); i += 3000) {
            d(tag, msg.substring(i, Math.min(msg.length(), i + 3000)));
        }
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void w(String tag, Throwable tr) {
        log(Log.WARN, tag, stack(tr));
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(Log.WARN, tag, msg + '\n' + stack(tr));
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void e(String tag, Throwable tr) {
        log(Log.ERROR, tag, stack(tr));
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg + '\n' + stack(tr));
    }

    public static void e(String tag, Throwable tr, String msg) {
        log(Log.ERROR, tag, msg + '\n' + stack(tr));
    }

    public static void e(String tag, Thread thread, Throwable tr) {
        log(Log.ERROR, tag, "thread " + (thread == null ? null : thread.getName()) + '\n' + stack(tr));
    }

    /** An error line; flush asks for it to reach the file at once, which every write here does. */
    public static void e(String tag, String msg, boolean flush) {
        log(Log.ERROR, tag, msg);
    }

    /** A plain debug print. */
    public static void p(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    /** Connection/session lines: logged and kept in the simple file. */
    public static void ps(String tag, String msg) {
        log(Log.INFO, tag, msg);
        writeSimple(tag, msg);
    }

    public static void cd(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
        writeSimple(tag, msg);
    }

    public static void c(String tag, String msg) {
        log(Log.INFO, tag, msg);
        writeSimple(tag, msg);
    }

    /** A fault worth keeping: always written to the panic file, whatever the write level. */
    public static void panic(String tag, Throwable tr, String msg) {
        String line = (msg == null ? "" : msg) + (tr == null ? "" : '\n' + stack(tr));
        log(Log.ERROR, tag, line);
        File dir = sLogDir;
        if (dir != null) {
            append(new File(dir, PANIC_FILE), tag, line);
        }
    }

    public static void log(int priority, String tag, String msg) {
        if (sLogcat) {
            Log.println(priority, String.valueOf(tag), String.valueOf(msg));
        }
        File dir = sLogDir;
        if (dir != null && priority >= sWriteLevel) {
            append(new File(dir, day() + ".log"), tag, msg);
        }
    }

    public static String readPanicLog() {
        File dir = sLogDir;
        if (dir == null) {
            return "";
        }
        File f = new File(dir, PANIC_FILE);
        try {
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            return "";
        }
    }

    public static void deletePanicLog() {
        File dir = sLogDir;
        if (dir != null) {
            new File(dir, PANIC_FILE).delete();
        }
    }

    public static void deleteOldFiles() {
        deleteOlder(sLogDir);
    }

    public static void deleteOldSimpleFiles() {
        deleteOlder(sSimpleDir);
    }

    private static void deleteOlder(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        long limit = System.currentTimeMillis() - KEEP_DAYS_MS;
        for (File f : files) {
            if (!PANIC_FILE.equals(f.getName()) && f.lastModified() < limit) {
                f.delete();
            }
        }
    }

    private static void writeSimple(String tag, String msg) {
        File dir = sSimpleDir;
        if (dir != null) {
            append(new File(dir, day() + ".log"), tag, msg);
        }
    }

    private static synchronized void append(File file, String tag, String msg) {
        String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter w = new FileWriter(file, true)) {
            w.write(time + ' ' + tag + ": " + msg + '\n');
        } catch (IOException ignore) {
            // the log must never break its caller
        }
    }

    private static String day() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private static String stack(Throwable tr) {
        if (tr == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        tr.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
