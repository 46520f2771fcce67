package net.fennora.sytaren.common.httpapi.api;

import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.request.SignInRequest;
import net.fennora.sytaren.common.httpapi.response.SignInResponse;

/**
 * Posts "sign-in"; the answer's context is read as SignInResponse.
 */
public class SignIn extends HttpApiBase<SignInRequest, SignInResponse> {
    @Override
    public String getApiName() {
        return "sign-in";
    }

    @Override
    public Class<SignInResponse> getClazz() {
        return SignInResponse.class;
    }
}
