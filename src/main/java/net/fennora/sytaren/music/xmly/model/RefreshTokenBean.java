package net.fennora.sytaren.music.xmly.model;

import java.util.List;

/**
 * Answer of a token refresh.
 */
public class RefreshTokenBean {
    public String access_token;
    public String refresh_token;
    public long expires_in;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

}
