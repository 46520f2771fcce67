package net.fennora.sytaren.system.footmark.http;

import net.fennora.sytaren.common.httpapi.HttpApiBase;

/**
 * The app server's foot mark deletion.
 */
public class FootMarkDeleteHttp extends HttpApiBase<FootMarkDeleteRequest, FootMarkDeleteResponse> {
    @Override
    public String getApiName() {
        return "foot-mark-delete";
    }

    @Override
    public Class<FootMarkDeleteResponse> getClazz() {
        return FootMarkDeleteResponse.class;
    }
}
