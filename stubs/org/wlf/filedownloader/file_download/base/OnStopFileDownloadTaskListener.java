// Stand-in for the file-downloader library (org.wlf.filedownloader, not served).
package org.wlf.filedownloader.file_download.base;

public interface OnStopFileDownloadTaskListener {
    void onStopFileDownloadTaskSucceed(String url);

    void onStopFileDownloadTaskFailed(String url, StopDownloadFileTaskFailReason failReason);

    class StopDownloadFileTaskFailReason extends Exception {
        public static final String TYPE_TASK_HAS_BEEN_STOPPED = "TYPE_TASK_HAS_BEEN_STOPPED";

        private final String type;

        public StopDownloadFileTaskFailReason(String message, String type) {
            super(message);
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
