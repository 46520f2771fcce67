package net.fennora.sytaren.common.httpapi.response;

import java.util.List;

/**
 * A page of the message center.
 */
public class MessageCenterResponse extends BaseResponse {
    private List<MessageCenterItem> list;

    public List<MessageCenterItem> getList() {
        return list;
    }
}
