package net.fennora.sytaren.common.ftp;

import androidx.annotation.NonNull;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.MD5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * File helpers of the OTA download: sizes for display and the MD5 kept beside each package.
 */
public class OtaUtil {
    public static final String TAG = "OtaUtil";

    public interface OnVerifyMd5Listener {
        void onVerify(boolean isEqual);
    }

    /** 1536 gives "1.50KB", 3 * 1024 * 1024 gives "3.00MB". */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /**
     * Hashes the file off the main thread and answers there: true when it exists and its MD5
     * equals md5, case ignored.
     */
    public static void verifyFileMd5(@NonNull File file, String md5, @NonNull OnVerifyMd5Listener listener) {
        CBThreadPoolExecutor.runOnSubThread(() -> {
            boolean equal = file.exists() && md5 != null && md5.equalsIgnoreCase(MD5Utils.getFileMD5(file));
            CBThreadPoolExecutor.runOnMainThread(() -> listener.onVerify(equal));
        });
    }

    /** The stored MD5, or "" when there is none. */
    @NonNull
    public static String readMd5(@NonNull File md5File) {
        if (!md5File.exists()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(md5File)) {
            byte[] bytes = new byte[(int) md5File.length()];
            int read = in.read(bytes);
            return read <= 0 ? "" : new String(bytes, 0, read, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            L.e(TAG, e);
            return "";
        }
    }

    public static void writeMd5(@NonNull File md5File, String md5) {
        File dir = md5File.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(md5File)) {
            out.write(String.valueOf(md5).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            L.e(TAG, e);
        }
    }
}
