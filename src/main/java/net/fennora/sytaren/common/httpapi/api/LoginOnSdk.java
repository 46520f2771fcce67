package net.fennora.sytaren.common.httpapi.api;

import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.request.LoginTalkRequest;
import net.fennora.sytaren.common.httpapi.response.LoginResponseOnSdk;

/**
 * Logs in from an SDK build.
 */
public class LoginOnSdk extends HttpApiBase<LoginTalkRequest, LoginResponseOnSdk> {
    @Override
    public String getApiName() {
        return "login";
    }

    @Override
    public Class<LoginResponseOnSdk> getClazz() {
        return LoginResponseOnSdk.class;
    }
}
