// Stand-in for the file-downloader library (org.wlf.filedownloader, not served).
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

public interface OnRetryableFileDownloadStatusListener extends OnFileDownloadStatusListener {
    void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes);
}
