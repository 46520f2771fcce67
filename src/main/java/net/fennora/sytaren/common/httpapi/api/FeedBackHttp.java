package net.fennora.sytaren.common.httpapi.api;

import net.fennora.sytaren.common.httpapi.HttpApiBase;

import net.fennora.sytaren.common.httpapi.response.FeedBackConfigResponse;

/**
 * Fetches the feedback form's choices or sends feedback.
 */
public class FeedBackHttp extends HttpApiBase<Object, FeedBackConfigResponse> {
    @Override
    public String getApiName() {
        return "feedback";
    }

    @Override
    public Class<FeedBackConfigResponse> getClazz() {
        return FeedBackConfigResponse.class;
    }
}
