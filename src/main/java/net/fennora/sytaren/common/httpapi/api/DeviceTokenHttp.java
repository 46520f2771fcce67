package net.fennora.sytaren.common.httpapi.api;

import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.request.DeviceTokenRequest;

/**
 * Registers the push token.
 */
public class DeviceTokenHttp extends HttpApiBase<DeviceTokenRequest, Object> {
    @Override
    public String getApiName() {
        return "device-token";
    }

    @Override
    public Class<Object> getClazz() {
        return Object.class;
    }
}
