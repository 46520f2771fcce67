package net.fennora.sytaren.common.httpapi.model;

/**
 * An OTA package for the car: what it is, where to fetch it, and its download state here.
 */
public class CheckUpdateOtaUpdateData implements java.io.Serializable {
    private String name;
    private String icon;
    private String detail;
    private String versionCodeDesc;
    private String downloadPkgName;
    private String pkgPath;
    private String pkgMd5;
    private long pkgSize;
    private String updatedAt;
    private int status;
    private double progress;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getVersionCodeDesc() {
        return versionCodeDesc;
    }

    public void setVersionCodeDesc(String versionCodeDesc) {
        this.versionCodeDesc = versionCodeDesc;
    }

    public String getDownloadPkgName() {
        return downloadPkgName;
    }

    public void setDownloadPkgName(String downloadPkgName) {
        this.downloadPkgName = downloadPkgName;
    }

    public String getPkgPath() {
        return pkgPath;
    }

    public void setPkgPath(String pkgPath) {
        this.pkgPath = pkgPath;
    }

    public String getPkgMd5() {
        return pkgMd5;
    }

    public void setPkgMd5(String pkgMd5) {
        this.pkgMd5 = pkgMd5;
    }

    public long getPkgSize() {
        return pkgSize;
    }

    public void setPkgSize(long pkgSize) {
        this.pkgSize = pkgSize;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    /** The download progress as the row shows it, e.g. "42%". */
    public String getShowProgress() {
        return (int) progress + "%";
    }
}
