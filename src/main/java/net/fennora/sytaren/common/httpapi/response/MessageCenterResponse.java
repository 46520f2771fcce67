package net.fennora.sytaren.common.httpapi.response;

import java.util.ArrayList;

/**
 * A page of the message center.
 */
public class MessageCenterResponse extends BaseResponse {
    private ArrayList<MessageCenterItem> list;

    public ArrayList<MessageCenterItem> getList() {
        return list;
    }
}
