// Stand-in for the file-downloader library (org.wlf.filedownloader, not served): resumable HTTP downloads
// on worker threads (Range requests into <file>.temp, renamed when complete), status callbacks on the
// main thread. Needs no configuration, so it counts as initialised.
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;

import org.wlf.filedownloader.file_download.base.OnStopFileDownloadTaskListener;
import org.wlf.filedownloader.file_download.http_downloader.HttpDownloader;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnDownloadFileChangeListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FileDownloader {
    private static final Map<String, DownloadFileInfo> FILES = new ConcurrentHashMap<>();
    private static final CopyOnWriteArrayList<OnFileDownloadStatusListener> STATUS_LISTENERS = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<OnDownloadFileChangeListener> CHANGE_LISTENERS = new CopyOnWriteArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private FileDownloader() {
    }

    public static boolean isInit() {
        return true;
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        STATUS_LISTENERS.addIfAbsent(listener);
    }

    public static void registerDownloadFileChangeListener(OnDownloadFileChangeListener listener) {
        CHANGE_LISTENERS.addIfAbsent(listener);
    }

    public static DownloadFileInfo getDownloadFile(String url) {
        return url == null ? null : FILES.get(url);
    }

    public static DownloadFileInfo getDownloadFileBySavePath(String savePath) {
        for (DownloadFileInfo info : FILES.values()) {
            if (info.getFilePath().equals(savePath)) {
                return info;
            }
        }
        return null;
    }

    public static void detect(String url, OnDetectBigUrlFileListener listener) {
        if (FILES.containsKey(url)) {
            MAIN.post(() -> listener.onDetectUrlFileExist(url));
            return;
        }
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("HEAD");
                int code = conn.getResponseCode();
                long size = conn.getContentLengthLong();
                conn.disconnect();
                if (code / 100 != 2) {
                    throw new IllegalStateException("response code " + code);
                }
                String name = url.substring(url.lastIndexOf('/') + 1);
                MAIN.post(() -> listener.onDetectNewDownloadFile(url, name, null, size));
            } catch (Exception e) {
                MAIN.post(() -> listener.onDetectUrlFileFailed(url, new OnDetectBigUrlFileListener.DetectBigUrlFileFailReason(
                        String.valueOf(e.getMessage()), HttpDownloader.HttpDownloadException.TYPE_RESPONSE_CODE_ERROR)));
            }
        }, "FileDownloader-detect").start();
    }

    public static void createAndStart(String url, String saveDir, String fileName, DownloadConfiguration config) {
        DownloadFileInfo info = new DownloadFileInfo(url, saveDir, fileName);
        FILES.put(url, info);
        MAIN.post(() -> {
            for (OnDownloadFileChangeListener l : CHANGE_LISTENERS) {
                l.onDownloadFileCreated(info);
            }
        });
        run(info);
    }

    /** Continues a paused or failed download of this url into savePath. */
    public static void start(String url, String savePath) {
        DownloadFileInfo info = FILES.get(url);
        if (info == null) {
            File file = new File(savePath);
            createAndStart(url, file.getParent(), file.getName(), new DownloadConfiguration.Builder().build());
        } else if (info.mStatus != DownloadFileInfo.STATUS_DOWNLOADING && info.mStatus != DownloadFileInfo.STATUS_COMPLETED) {
            run(info);
        }
    }

    public static void pause(String url, OnStopFileDownloadTaskListener listener) {
        DownloadFileInfo info = FILES.get(url);
        if (info == null || info.mStatus != DownloadFileInfo.STATUS_DOWNLOADING) {
            if (listener != null) {
                MAIN.post(() -> listener.onStopFileDownloadTaskFailed(url, new OnStopFileDownloadTaskListener.StopDownloadFileTaskFailReason(
                        "not downloading", OnStopFileDownloadTaskListener.StopDownloadFileTaskFailReason.TYPE_TASK_HAS_BEEN_STOPPED)));
            }
            return;
        }
        info.mStopRequested = true;
        if (listener != null) {
            MAIN.post(() -> listener.onStopFileDownloadTaskSucceed(url));
        }
    }

    /** Forgets the download; deleteFile also removes what it wrote. The listener is not used. */
    public static void delete(String url, boolean deleteFile, Object listener) {
        DownloadFileInfo info = url == null ? null : FILES.remove(url);
        if (info == null) {
            return;
        }
        info.mStopRequested = true;
        if (deleteFile) {
            new File(info.getTempFilePath()).delete();
            new File(info.getFilePath()).delete();
        }
        MAIN.post(() -> {
            for (OnDownloadFileChangeListener l : CHANGE_LISTENERS) {
                l.onDownloadFileDeleted(info);
            }
        });
    }

    private static void status(DownloadFileInfo info, int status) {
        info.mStatus = status;
        MAIN.post(() -> {
            for (OnDownloadFileChangeListener l : CHANGE_LISTENERS) {
                l.onDownloadFileUpdated(info, OnDownloadFileChangeListener.Type.DOWNLOAD_STATUS);
            }
        });
    }

    private static void run(DownloadFileInfo info) {
        info.mStopRequested = false;
        status(info, DownloadFileInfo.STATUS_WAITING);
        MAIN.post(() -> {
            for (OnFileDownloadStatusListener l : STATUS_LISTENERS) {
                l.onFileDownloadStatusWaiting(info);
            }
        });
        new Thread(() -> download(info), "FileDownloader-" + info.getFileName()).start();
    }

    private static void download(DownloadFileInfo info) {
        File temp = new File(info.getTempFilePath());
        try {
            long done = temp.exists() ? temp.length() : 0;
            HttpURLConnection conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            if (code != 200 && code != 206) {
                conn.disconnect();
                throw new OnFileDownloadStatusListener.FileDownloadStatusFailReason("response code " + code,
                        HttpDownloader.HttpDownloadException.TYPE_RESPONSE_CODE_ERROR);
            }
            if (code == 200) {
                done = 0;
            }
            info.setFileSize(done + conn.getContentLengthLong());
            info.mDownloadedSize = done;
            status(info, DownloadFileInfo.STATUS_DOWNLOADING);
            MAIN.post(() -> {
                for (OnFileDownloadStatusListener l : STATUS_LISTENERS) {
                    l.onFileDownloadStatusPreparing(info);
                    l.onFileDownloadStatusPrepared(info);
                }
            });
            long start = System.currentTimeMillis();
            try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(temp, code == 206)) {
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (info.mStopRequested) {
                        break;
                    }
                    out.write(buf, 0, n);
                    info.mDownloadedSize += n;
                    long elapsed = Math.max(1, System.currentTimeMillis() - start);
                    float speed = info.mDownloadedSize / (float) elapsed;
                    long remaining = (long) ((info.getFileSizeLong() - info.mDownloadedSize) / Math.max(speed, 1f) / 1000);
                    MAIN.post(() -> {
                        for (OnFileDownloadStatusListener l : STATUS_LISTENERS) {
                            l.onFileDownloadStatusDownloading(info, speed, remaining);
                        }
                    });
                }
            } finally {
                conn.disconnect();
            }
            if (info.mStopRequested) {
                status(info, DownloadFileInfo.STATUS_PAUSED);
                MAIN.post(() -> {
                    for (OnFileDownloadStatusListener l : STATUS_LISTENERS) {
                        l.onFileDownloadStatusPaused(info);
                    }
                });
                return;
            }
            File target = new File(info.getFilePath());
            target.delete();
            if (!temp.renameTo(target)) {
                throw new OnFileDownloadStatusListener.FileDownloadStatusFailReason("rename failed",
                        OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_SAVE_FILE_NOT_EXIST);
            }
            status(info, DownloadFileInfo.STATUS_COMPLETED);
            MAIN.post(() -> {
                for (OnFileDownloadStatusListener l : STATUS_LISTENERS) {
                    l.onFileDownloadStatusCompleted(info);
                }
            });
        } catch (Exception e) {
            OnFileDownloadStatusListener.FileDownloadStatusFailReason reason = e instanceof OnFileDownloadStatusListener.FileDownloadStatusFailReason
                    ? (OnFileDownloadStatusListener.FileDownloadStatusFailReason) e
                    : new OnFileDownloadStatusListener.FileDownloadStatusFailReason(String.valueOf(e.getMessage()),
                    OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_NETWORK_DENIED);
            status(info, DownloadFileInfo.STATUS_ERROR);
            MAIN.post(() -> {
                for (OnFileDownloadStatusListener l : STATUS_LISTENERS) {
                    l.onFileDownloadStatusFailed(info.getUrl(), info, reason);
                }
            });
        }
    }
}
