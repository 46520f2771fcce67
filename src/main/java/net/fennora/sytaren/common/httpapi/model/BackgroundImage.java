package net.fennora.sytaren.common.httpapi.model;

/**
 * A wallpaper offered by the server: the picture and its thumbnail.
 */
public class BackgroundImage implements java.io.Serializable {
    private String picUrl;
    private String thumbUrl;

    public String getPicUrl() {
        return picUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
