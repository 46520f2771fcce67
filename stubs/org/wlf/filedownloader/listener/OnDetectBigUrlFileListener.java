// Stand-in for the file-downloader library (org.wlf.filedownloader, not served).
package org.wlf.filedownloader.listener;

public interface OnDetectBigUrlFileListener {
    void onDetectUrlFileExist(String url);

    void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize);

    void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason);

    class DetectBigUrlFileFailReason extends Exception {
        private final String type;

        public DetectBigUrlFileFailReason(String message, String type) {
            super(message);
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
