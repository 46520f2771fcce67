package net.fennora.sytaren.common.httpapi.api;

import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.response.RecordValidDeviceResponse;

/**
 * Records this device and reads its level.
 */
public class RecordValidDevice extends HttpApiBase<Object, RecordValidDeviceResponse> {
    @Override
    public String getApiName() {
        return "record-valid-device";
    }

    @Override
    public Class<RecordValidDeviceResponse> getClazz() {
        return RecordValidDeviceResponse.class;
    }
}
