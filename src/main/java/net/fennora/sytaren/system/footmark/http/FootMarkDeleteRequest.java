package net.fennora.sytaren.system.footmark.http;

/**
 * Deletes one recorded navigation (foot mark) by its code.
 */
public class FootMarkDeleteRequest {
    private String navi_code;

    public String getNavi_code() {
        return navi_code;
    }

    public void setNavi_code(String navi_code) {
        this.navi_code = navi_code;
    }
}
