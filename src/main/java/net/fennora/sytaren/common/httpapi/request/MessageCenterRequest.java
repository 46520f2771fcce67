package net.fennora.sytaren.common.httpapi.request;

/**
 * Asks for a page of the message center.
 */
public class MessageCenterRequest extends BaseRequest {
    private String type;
    private int page;
    private int size;
    private String lastCheckTime;
    private long lastNewsId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getLastCheckTime() {
        return lastCheckTime;
    }

    public void setLastCheckTime(String lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    public long getLastNewsId() {
        return lastNewsId;
    }

    public void setLastNewsId(long lastNewsId) {
        this.lastNewsId = lastNewsId;
    }
}
