// Stand-in for the file-downloader library (org.wlf.filedownloader, not served): HTTP failure kinds.
package org.wlf.filedownloader.file_download.http_downloader;

public class HttpDownloader {
    public static class HttpDownloadException extends Exception {
        public static final String TYPE_RESPONSE_CODE_ERROR = "TYPE_RESPONSE_CODE_ERROR";
    }
}
