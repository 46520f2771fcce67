package net.fennora.sytaren.system.footmark.http;

/**
 * Answer to a foot mark deletion: the code that was deleted.
 */
public class FootMarkDeleteResponse {
    private String navi_code;

    public String getNavi_code() {
        return navi_code;
    }
}
