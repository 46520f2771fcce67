package net.fennora.sytaren.common.httpapi.request;

/**
 * Asks for the foot-mark list or one trip's details.
 */
public class FootMarkRequest extends BaseRequest {
    private String actions;
    private String navi_code;
    private String last_navi_code;

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    public String getNavi_code() {
        return navi_code;
    }

    public void setNavi_code(String navi_code) {
        this.navi_code = navi_code;
    }

    public String getLast_navi_code() {
        return last_navi_code;
    }

    public void setLast_navi_code(String last_navi_code) {
        this.last_navi_code = last_navi_code;
    }
}
