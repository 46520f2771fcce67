// Stand-in for the file-downloader library (org.wlf.filedownloader, not served): per-download options.
package org.wlf.filedownloader;

public class DownloadConfiguration {
    final int retryDownloadTimes;

    DownloadConfiguration(int retryDownloadTimes) {
        this.retryDownloadTimes = retryDownloadTimes;
    }

    public static class Builder {
        private int retryDownloadTimes;

        public Builder configRetryDownloadTimes(int times) {
            retryDownloadTimes = Math.max(0, times);
            return this;
        }

        public DownloadConfiguration build() {
            return new DownloadConfiguration(retryDownloadTimes);
        }
    }
}
