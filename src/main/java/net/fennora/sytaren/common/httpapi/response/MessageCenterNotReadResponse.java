package net.fennora.sytaren.common.httpapi.response;

/**
 * Ids of new messages and of deleted ones since the last check.
 */
public class MessageCenterNotReadResponse extends BaseResponse {
    private String[] newsIds;
    private String[] deledNewsIds;

    public String[] getNewsIds() {
        return newsIds;
    }

    public String[] getDeledNewsIds() {
        return deledNewsIds;
    }
}
