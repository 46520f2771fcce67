package net.fennora.sytaren.common.httpapi.api;

import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.request.FootMarkRequest;
import net.fennora.sytaren.common.httpapi.response.FootMarkResponse;

/**
 * Fetches the foot-mark list or a trip.
 */
public class FootMark extends HttpApiBase<FootMarkRequest, FootMarkResponse> {
    @Override
    public String getApiName() {
        return "foot-mark";
    }

    @Override
    public Class<FootMarkResponse> getClazz() {
        return FootMarkResponse.class;
    }
}
