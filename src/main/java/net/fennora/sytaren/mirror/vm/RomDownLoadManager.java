package net.fennora.sytaren.mirror.vm;

import androidx.annotation.Nullable;

import java.util.concurrent.CopyOnWriteArrayList;

import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.utils.L;

/**
 * The download of the twin space's ROM as the car views follow it: it takes the download's reports
 * (it is a VmRomDownloadListener itself), keeps the latest state of the ROM being downloaded, and
 * passes each report on to the views' listeners.
 */
public class RomDownLoadManager implements VMBridge.VmRomDownloadListener {

    private static final String TAG = "RomDownLoadManager";
    /** Download states, as the views read them: running, paused, done, failed. */
    public static final int STATUS_PROGRESS = 3;
    public static final int STATUS_PAUSED = -2;
    public static final int STATUS_COMPLETED = -3;
    public static final int STATUS_ERROR = -1;

    private static final RomDownLoadManager INSTANCE = new RomDownLoadManager();

    private final CopyOnWriteArrayList<VMBridge.VmRomDownloadListener> listeners = new CopyOnWriteArrayList<>();
    @Nullable
    private volatile VMBridge.VmRomInfoBean downloadingRomInfoBean;
    private volatile int soFarBytes;
    private volatile int totalBytes;
    private volatile int status;

    public static RomDownLoadManager getInstance() {
        return INSTANCE;
    }

    /** The ROM whose download was reported last; null before any report. */
    @Nullable
    public VMBridge.VmRomInfoBean getDownloadingRomInfoBean() {
        return downloadingRomInfoBean;
    }

    public void addListener(@Nullable VMBridge.VmRomDownloadListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(@Nullable VMBridge.VmRomDownloadListener listener) {
        listeners.remove(listener);
    }

    /** The bytes downloaded of this ROM; 0 for another ROM than the one downloading. */
    public int getSoFarBytes(@Nullable VMBridge.VmRomInfoBean romInfoBean) {
        return isDownloading(romInfoBean) ? soFarBytes : 0;
    }

    public int getTotalBytes(@Nullable VMBridge.VmRomInfoBean romInfoBean) {
        return isDownloading(romInfoBean) ? totalBytes : 0;
    }

    /** One of the STATUS values; 0 for a ROM with no download. */
    public int getStatus(@Nullable VMBridge.VmRomInfoBean romInfoBean) {
        return isDownloading(romInfoBean) ? status : 0;
    }

    private boolean isDownloading(@Nullable VMBridge.VmRomInfoBean romInfoBean) {
        return romInfoBean != null && romInfoBean == downloadingRomInfoBean;
    }

    private void record(@Nullable VMBridge.VmRomInfoBean romInfoBean, int soFar, int total, int newStatus) {
        downloadingRomInfoBean = romInfoBean;
        soFarBytes = soFar;
        totalBytes = total;
        status = newStatus;
    }

    @Override
    public void onProgress(@Nullable VMBridge.VmRomInfoBean romInfoBean, int soFarBytes, int totalBytes) {
        record(romInfoBean, soFarBytes, totalBytes, STATUS_PROGRESS);
        for (VMBridge.VmRomDownloadListener listener : listeners) {
            listener.onProgress(romInfoBean, soFarBytes, totalBytes);
        }
    }

    @Override
    public void paused(@Nullable VMBridge.VmRomInfoBean romInfoBean, int soFarBytes, int totalBytes) {
        record(romInfoBean, soFarBytes, totalBytes, STATUS_PAUSED);
        for (VMBridge.VmRomDownloadListener listener : listeners) {
            listener.paused(romInfoBean, soFarBytes, totalBytes);
        }
    }

    @Override
    public void completed(@Nullable VMBridge.VmRomInfoBean romInfoBean) {
        record(romInfoBean, totalBytes, totalBytes, STATUS_COMPLETED);
        for (VMBridge.VmRomDownloadListener listener : listeners) {
            listener.completed(romInfoBean);
        }
    }

    @Override
    public void error(@Nullable VMBridge.VmRomInfoBean romInfoBean, int error) {
        L.e(TAG, "ROM download error " + error);
        record(romInfoBean, soFarBytes, totalBytes, STATUS_ERROR);
        for (VMBridge.VmRomDownloadListener listener : listeners) {
            listener.error(romInfoBean, error);
        }
    }
}
