package net.fennora.sytaren.common.httpapi.api;

import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.request.BindThirdRequest;
import net.fennora.sytaren.common.httpapi.response.BindThirdResponse;

/**
 * Binds a third-party account; with the server's conflict code as type it takes the account over.
 */
public class BindThird extends HttpApiBase<BindThirdRequest, BindThirdResponse> {
    private final Integer mType;

    public BindThird(Integer type) {
        mType = type;
    }

    @Override
    public String getApiName() {
        return mType != null && mType != 0 ? "cover-binding" : "binding-3rd";
    }

    @Override
    public Class<BindThirdResponse> getClazz() {
        return BindThirdResponse.class;
    }
}
