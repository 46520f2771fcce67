package net.fennora.sytaren.common.httpapi.api;

import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.request.GaoDeKeyBindingInfoRequest;
import net.fennora.sytaren.common.httpapi.response.GaoDeKeyGetResponse;

/**
 * Fetches a map key by serial number and check code.
 */
public class GaoDeKeyGetHttp extends HttpApiBase<GaoDeKeyBindingInfoRequest, GaoDeKeyGetResponse> {
    @Override
    public String getApiName() {
        return "gaode-key-binding-info";
    }

    @Override
    public Class<GaoDeKeyGetResponse> getClazz() {
        return GaoDeKeyGetResponse.class;
    }
}
