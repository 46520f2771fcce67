package net.fennora.sytaren.common.httpapi;

import net.fennora.sytaren.common.httpapi.model.SoftCodeModel;

/**
 * Fetches the devices that must encode in software ("device_list" of the answer).
 */
public class HttpSoftCode extends HttpApiBase<Object, SoftCodeModel> {
    @Override
    public String getApiName() {
        return "soft-code";
    }

    @Override
    public Class<SoftCodeModel> getClazz() {
        return SoftCodeModel.class;
    }
}
