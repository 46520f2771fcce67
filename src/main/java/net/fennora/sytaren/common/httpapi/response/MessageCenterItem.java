package net.fennora.sytaren.common.httpapi.response;

/**
 * One message of the message center.
 */
public class MessageCenterItem extends BaseResponse {
    private long newsId;
    private int read;
    private String[] imgList;
    private String createdAt;
    private String title;
    private String content;

    public long getNewsId() {
        return newsId;
    }

    public int getRead() {
        return read;
    }

    public String[] getImgList() {
        return imgList;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
