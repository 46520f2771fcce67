package net.fennora.sytaren.music.xmly.request;

import androidx.annotation.NonNull;

/**
 * Base of the XMLY open API requests: each names its endpoint in file(). The manager signs the
 * subclass's own fields as parameters, so this class keeps only static settings.
 */
public abstract class XMLYRequest {
    /**
     * Host of the open API, "host[:port]"; a run or a test points it at its own server.
     */
    public static String sHost = "api.ximalaya.com";

    @NonNull
    public abstract String file();

    @NonNull
    public String protocol() {
        return "http";
    }

    @NonNull
    public String url() {
        String file = file();
        return protocol() + "://" + sHost + (file.startsWith("/") ? "" : "/") + file;
    }
}
