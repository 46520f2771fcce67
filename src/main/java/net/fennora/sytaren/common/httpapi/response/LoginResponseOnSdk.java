package net.fennora.sytaren.common.httpapi.response;

import net.fennora.sytaren.common.httpapi.request.LoginResponseUser;

/**
 * An SDK login's answer: the token and the user.
 */
public class LoginResponseOnSdk extends BaseResponse {
    private String token;
    private LoginResponseUser user;

    public String getToken() {
        return token;
    }

    public LoginResponseUser getUser() {
        return user;
    }
}
