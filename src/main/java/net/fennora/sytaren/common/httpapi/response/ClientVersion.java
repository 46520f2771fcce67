package net.fennora.sytaren.common.httpapi.response;

/**
 * The newest app version: where to fetch it, its checksum and whether it is forced.
 */
public class ClientVersion extends BaseResponse {
    private String change_log;
    private String file_sum;
    private String file_url;
    private int forced;
    private int version_code;
    private String version_name;

    public String getChange_log() {
        return change_log;
    }

    public void setChange_log(String change_log) {
        this.change_log = change_log;
    }

    public String getFile_sum() {
        return file_sum;
    }

    public void setFile_sum(String file_sum) {
        this.file_sum = file_sum;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public int getForced() {
        return forced;
    }

    public void setForced(int forced) {
        this.forced = forced;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }
}
