package net.fennora.sytaren.common.httpapi.api;

import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.request.GaoDeKeyBindingInfoRequest;
import net.fennora.sytaren.common.httpapi.response.GaoDeKeyBindingInfoResponse;

/**
 * Reads the device a map key is bound to.
 */
public class GaoDeKeyBindingInfoHttp extends HttpApiBase<GaoDeKeyBindingInfoRequest, GaoDeKeyBindingInfoResponse> {
    @Override
    public String getApiName() {
        return "gaode-key-binding-info";
    }

    @Override
    public Class<GaoDeKeyBindingInfoResponse> getClazz() {
        return GaoDeKeyBindingInfoResponse.class;
    }
}
