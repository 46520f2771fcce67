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
    private String name;
    private int audition_status;
    private int auditionProgress;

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

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public int getAudition_status() {
        return audition_status;
    }

    public void setAudition_status(int audition_status) {
        this.audition_status = audition_status;
    }

    public void setAuditionProgress(int auditionProgress) {
        this.auditionProgress = auditionProgress;
    }
}
