package net.fennora.sytaren.common.httpapi.api;

import net.fennora.sytaren.common.httpapi.HttpApiBase;


/**
 * The credits page; its signed header is handed to the web page.
 */
public class Integral extends HttpApiBase<Object, Object> {
    @Override
    public String getApiName() {
        return "integral";
    }

    @Override
    public Class<Object> getClazz() {
        return Object.class;
    }
}
