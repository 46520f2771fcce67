// Stand-in for the file-downloader library (org.wlf.filedownloader, not served): what a download task knows.
package org.wlf.filedownloader.base;

public class BaseUrlFileInfo {
    protected String mUrl;
    protected String mFileName;
    protected String mFileDir;
    protected long mFileSize;

    public String getUrl() {
        return mUrl;
    }

    public String getFileName() {
        return mFileName;
    }

    public long getFileSizeLong() {
        return mFileSize;
    }
}
