package net.fennora.sytaren.common.httpapi.api;

import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.request.LoginOutReqeust;

/**
 * Ends the login on the server.
 */
public class LoginOutHttp extends HttpApiBase<LoginOutReqeust, Object> {
    @Override
    public String getApiName() {
        return "logout";
    }

    @Override
    public Class<Object> getClazz() {
        return Object.class;
    }
}
