/*
 * Resolves and caches the app's storage directories by type name, and offers helpers to write
 * bytes or a PNG bitmap to a file and to zip a directory tree. getDir places a type under the
 * app-specific external files directory, falling back to internal storage, while getChildDir nests
 * a type under a given parent. The typed getters call one or the other, several nesting under the
 * log directory, and both share mDirCache keyed only by the type string. zipDir writes its archive
 * into the zip child of the log directory and then hands that file to its callback.
 */
package net.fennora.sytaren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fennora.sytaren.common.base.MainApplication;

/**
 * 文件目录管理器
 */
public class FileStorageManager {
    public static final String TAG = "StorageManager";
    // 日志文件
    public static final String TYPE_LOG = "log";
    // voice35目录
    public static final String TYPE_VOICE35 = "voice35";
    // 广告目录
    public static final String TYPE_ADS = "ads";
    // 临时目录
    public static final String TYPE_TEMP = "temp";
    // 下载目录
    public static final String TYPE_DOWNLOAD = "download";
    // 远程OTA目录
    public static final String TYPE_OTA = "ota";
    // 百度地图资源目录
    public static final String TYPE_BAIDU_MAP_RESOURCE = "baidu_resource";
    // project目录
    public static final String TYPE_TXZ_PROJECT = "project";
    // 高德地图下载目录
    public static final String TYPE_AMAP_DOWNLOAD = "amap_download";
    // 全部授权文件
    public static final String TYPE_ALL_LICENSE = "all_license";
    public static final String TYPE_MAP_LICENSE = "map_license";
    // 脚印目录
    public static final String TYPE_FOOT_MARK = "foot_mark";
    public static final String TYPE_ROUTE_PATH = "route_path";
    // ZIP目录
    public static final String TYPE_ZIP = "zip";
    // MVW
    public static final String TYPE_MVW = "mvw";
    // ASR
    public static final String TYPE_ASR = "asr";
    public static final String TYPE_TTS = "tts";
    public static final String TYPE_RECORD = "record";
    public static final String TYPE_RV = "rv";
    public static final String TYPE_H264 = "h264";

    /**
     * Glide目录
     */
    public static final String TYPE_GLIDE = "glide";

    /**
     * Keyed by the type string alone, so getDir and getChildDir share entries, and a type cached
     * by one is returned by the other whatever parent was meant. It is a plain HashMap with no
     * locking.
     */
    public static final Map<String, File> mDirCache = new HashMap<>();

    public static Context mAppContext;

    @NonNull
    public static Context getContext() {
        // The application instance is fetched the first time a directory is needed; a context
        // assigned earlier is kept.
        if (null == mAppContext) {
            mAppContext = MainApplication.getInstance();
        }
        return mAppContext;
    }

    @NonNull
    public static File getDir(@NonNull String type) {
        // A cached directory is reused only while it still exists; if it has been deleted, the
        // lookup runs again and recreates it.
        File dir = mDirCache.get(type);
        if (null != dir && dir.exists()) {
            return dir;
        }

        Context context = getContext();
        // getExternalFilesDir can return null when shared storage is unavailable; the type then
        // goes under the internal files directory instead, so type log becomes filesDir/log.
        dir = context.getExternalFilesDir(type);
        if (null == dir) {
            // 这里可能获取不到SD存储目录
            final String format = "getExternalFilesDir(%s) null externalStorageState:%s, context:%s";
            Log.e(TAG, String.format(format, type, Environment.getExternalStorageState(), context));
            dir = new File(context.getFilesDir(), type);
        }

        if (!dir.exists()) {
            // mkdir creates only the last path element; when it returns false, only the missing
            // log line shows it, and the File is still cached and returned.
            if (dir.mkdir()) {
                Log.v(TAG, "getDir() mkdir " + dir.getAbsolutePath());
            }
        }

        // A directory that does not exist is cached too, but the existence check on the next call
        // sends that entry back through creation.
        mDirCache.put(type, dir);
        Log.v(TAG, String.format("getDir() dir:%s cached", dir.getAbsolutePath()));

        return dir;
    }

    @NonNull
    public static File getChildDir(@NonNull File parentDir, @NonNull String type) {
        // Only the type is looked up, so a second parent passed with the same type gets the
        // directory cached for the first.
        File dir = mDirCache.get(type);
        if (null != dir && dir.exists()) {
            return dir;
        }

        dir = new File(parentDir, type);
        if (!dir.exists()) {
            if (dir.mkdir()) {
                Log.v(TAG, "getChildDir() mkdir " + dir.getAbsolutePath());
            }
        }
        mDirCache.put(type, dir);
        Log.d(TAG, String.format("getChildDir() dir:%s cached", dir.getAbsolutePath()));

        return dir;
    }

    /**
     * 获取sd卡根目录
     *
     * @return 根目录
     */
    public static File getSdcardDir() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Voice35资源目录
     */
    @NonNull
    public static File getVoice35Dir() {
        return getDir(TYPE_VOICE35);
    }

    /**
     * project目录
     */
    public static File getTxzProject() {
        return getDir(TYPE_TXZ_PROJECT);
    }

    /**
     * 远程OTA目录
     */
    @NonNull
    public static File getOtaDir() {
        return getDir(TYPE_OTA);
    }

    @NonNull
    public static File getRvDir() {
        return getDir(TYPE_RV);
    }

    /**
     * Glide目录
     */
    @NonNull
    public static File getGlideDir() {
        return getDir(TYPE_GLIDE);
    }

    /**
     * 高德地图下载目录
     */
    @NonNull
    public static File getAMapDownloadDir() {
        return getDir(TYPE_AMAP_DOWNLOAD);
    }

    /**
     * 下载目录
     */
    @NonNull
    public static File getDownloadDir() {
        return getDir(TYPE_DOWNLOAD);
    }

    /**
     * 脚印目录
     */
    @NonNull
    public static File getFootMarkDir() {
        return getDir(TYPE_FOOT_MARK);
    }

    /**
     * 广告目录
     */
    @NonNull
    public static File getAdsDir() {
        return getDir(TYPE_ADS);
    }

    /**
     * 临时目录
     */
    @NonNull
    public static File getTempDir() {
        return getDir(TYPE_TEMP);
    }

    /**
     * 日志目录
     */
    @NonNull
    public static File getLogDir() {
        return getDir(TYPE_LOG);
    }

    /**
     * H264日志目录
     */
    @NonNull
    public static File getH264Dir() {
        // getLogDir resolves or creates the log directory first, then h264 is created inside it;
        // the record, tts, asr, mvw and zip getters below nest the same way.
        return getChildDir(getLogDir(), TYPE_H264);
    }

    /**
     * Record日志目录
     */
    @NonNull
    public static File getRecordDir() {
        return getChildDir(getLogDir(), TYPE_RECORD);
    }

    /**
     * 百度地图资源目录
     */
    public static File getBaiduResourceDir() {
        return getDir(TYPE_BAIDU_MAP_RESOURCE);
    }

    /**
     * TTS日志目录
     */
    @NonNull
    public static File getTtsDir() {
        return getChildDir(getLogDir(), TYPE_TTS);
    }

    /**
     * ASR日志目录
     */
    @NonNull
    public static File getAsrDir() {
        return getChildDir(getLogDir(), TYPE_ASR);
    }

    /**
     * MVW日志目录
     */
    @NonNull
    public static File getMvwDir() {
        return getChildDir(getLogDir(), TYPE_MVW);
    }

    /**
     * Zip 目录
     */
    @NonNull
    public static File getZipDir() {
        return getChildDir(getLogDir(), TYPE_ZIP);
    }

    /**
     * 路线目录
     */
    @NonNull
    public static File getRoutePathDir() {
        return getDir(TYPE_ROUTE_PATH);
    }

    public static File getMapLicenseDir() {
        return getDir(TYPE_MAP_LICENSE);
    }

    public static File getLicenseDir() {
        return getDir(TYPE_ALL_LICENSE);
    }

    public static void write2File(File file, String input){
    }
    public static void write2File(File file){
    }
    /**
     * Opens the file fresh, replacing earlier contents, writes the whole array and closes the
     * stream in finally; any failure, including a missing parent directory, is only logged.
     */
    public static void write2File(File file, byte[] input) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(input);
            fileOutputStream.flush();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if(null != fileOutputStream){
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect; try-with-resources closes the
     * stream even if compress fails.
     */
    public static void writeBitmap2File(File file, Bitmap bm) {
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds zipFileName inside the zip directory, adds every file found under dir, then calls run
     * with that File in finally, so the callback also runs after a failure, when the archive may
     * be partial or missing.
     */
    public static void zipDir(File dir, String zipFileName, ZipRunnable<File> run) {
        FileOutputStream fos1 = null;
        ZipOutputStream zos = null;
        File zipFile = new File(FileStorageManager.getZipDir(), zipFileName);
        try {
            fos1 = new FileOutputStream(zipFile);
            zos = new ZipOutputStream(fos1);
            zipFile(zos, dir);
            // finish writes the central directory that makes the archive readable before close
            // releases the stream.
            zos.finish();
            zos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            run.run(zipFile);
        }
    }

    /**
     * Recurses depth first, and each entry gets the bare file name with no folder path, so
     * a/b/x.log is stored as x.log; a later file with the same name makes putNextEntry throw,
     * which is caught and printed, and that file is left out.
     */
    public static void zipFile(ZipOutputStream out, File file) {
        byte[] buffer = new byte[4096];
        FileInputStream in = null;
        try {
            if (file.isFile()) {
                in = new FileInputStream(file);
                out.putNextEntry(new ZipEntry(file.getName()));

                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }

                out.closeEntry();
            } else {
                // listFiles returns null for an unreadable path; null or empty directories add
                // nothing, since no entry is ever written for a directory.
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File value : files) {
                        zipFile(out, value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Callback that receives the archive File once zipDir is done, whether or not zipping
     * succeeded.
     */
    public interface ZipRunnable<T> {
        void run(T t);
    }
}
