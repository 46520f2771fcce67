package net.fennora.sytaren.common.httpapi.api;

import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.request.CustomMadeRequest;
import net.fennora.sytaren.common.httpapi.response.CustomMadeResponse;

/**
 * Fetches the channel's customisation.
 */
public class CustomMadeHttp extends HttpApiBase<CustomMadeRequest, CustomMadeResponse> {
    @Override
    public String getApiName() {
        return "oversea-custom-made-app";
    }

    @Override
    public Class<CustomMadeResponse> getClazz() {
        return CustomMadeResponse.class;
    }
}
