package net.fennora.sytaren.common.httpapi.api;

import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.request.MessageCenterNotReadRequest;
import net.fennora.sytaren.common.httpapi.response.MessageCenterNotReadResponse;

/**
 * Asks for the messages that are new since the last check.
 */
public class MessageCenterNotReadlHttp extends HttpApiBase<MessageCenterNotReadRequest, MessageCenterNotReadResponse> {
    @Override
    public String getApiName() {
        return "cms/hasNewCms";
    }

    @Override
    public Class<MessageCenterNotReadResponse> getClazz() {
        return MessageCenterNotReadResponse.class;
    }
}
