package net.fennora.sytaren.speech.model;

/**
 * A voice pack of the iFlytek voice (as the voice-pack list sends it): where to audition it and
 * download it, its download progress and its state in the list (3 = in use).
 */
public class XfVoiceResourceEntity {
    private String audition_url;
    private String download_url;
    private int downloadProgress;
    private int status;

    public String getAudition_url() {
        return audition_url;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
