// Stand-in for the file-downloader library (org.wlf.filedownloader, not served): one download and its state.
package org.wlf.filedownloader;

import org.wlf.filedownloader.base.BaseUrlFileInfo;

import java.io.File;

public class DownloadFileInfo extends BaseUrlFileInfo {
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_DOWNLOADING = 4;
    public static final int STATUS_COMPLETED = 5;
    public static final int STATUS_PAUSED = 6;
    public static final int STATUS_ERROR = 7;

    volatile int mStatus = STATUS_WAITING;
    volatile long mDownloadedSize;
    volatile boolean mStopRequested;

    DownloadFileInfo(String url, String fileDir, String fileName) {
        mUrl = url;
        mFileDir = fileDir;
        mFileName = fileName;
    }

    void setFileSize(long size) {
        mFileSize = size;
    }

    public int getStatus() {
        return mStatus;
    }

    public long getDownloadedSizeLong() {
        return mDownloadedSize;
    }

    public String getFilePath() {
        return new File(mFileDir, mFileName).getAbsolutePath();
    }

    public String getTempFilePath() {
        return getFilePath() + ".temp";
    }

    @Override
    public String toString() {
        return "DownloadFileInfo{url=" + mUrl + ", path=" + getFilePath() + ", status=" + mStatus
                + ", " + mDownloadedSize + "/" + mFileSize + "}";
    }
}
