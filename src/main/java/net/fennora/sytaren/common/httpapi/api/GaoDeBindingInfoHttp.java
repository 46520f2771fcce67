package net.fennora.sytaren.common.httpapi.api;

import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.request.GaoDeBindingInfoRequest;
import net.fennora.sytaren.common.httpapi.response.GaoDeBindingInfoResponse;

/**
 * Binds this device to a map key or reads the binding.
 */
public class GaoDeBindingInfoHttp extends HttpApiBase<GaoDeBindingInfoRequest, GaoDeBindingInfoResponse> {
    @Override
    public String getApiName() {
        return "gaode-binding-info";
    }

    @Override
    public Class<GaoDeBindingInfoResponse> getClazz() {
        return GaoDeBindingInfoResponse.class;
    }
}
