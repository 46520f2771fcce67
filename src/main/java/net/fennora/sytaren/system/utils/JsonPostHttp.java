package net.fennora.sytaren.system.utils;

import net.fennora.sytaren.common.httpapi.HttpApiBase;


/**
 * A signed POST to one api of the app server, with a JSON body; the answer's context is read as
 * clazz (JSONObject-like maps stay plain with Object).
 */
public class JsonPostHttp<T> extends HttpApiBase<Object, T> {
    private final String apiName;
    private final Class<T> clazz;

    public JsonPostHttp(String apiName, Class<T> clazz) {
        this.apiName = apiName;
        this.clazz = clazz;
    }

    @Override
    public String getApiName() {
        return apiName;
    }

    @Override
    public Class<T> getClazz() {
        return clazz;
    }
}
