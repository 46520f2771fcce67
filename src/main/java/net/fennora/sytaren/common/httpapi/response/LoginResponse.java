package net.fennora.sytaren.common.httpapi.response;

/**
 * A login's answer: the token, the sign-in state, the profile and the bound accounts.
 */
public class LoginResponse extends BaseResponse {
    private String token;
    private String sign_in;
    private UserInfoEntity user_info;
    private Object user_third_party_info;

    public String getToken() {
        return token;
    }

    public String getSign_in() {
        return sign_in;
    }

    public UserInfoEntity getUser_info() {
        return user_info;
    }

    public Object getUser_third_party_info() {
        return user_third_party_info;
    }
}
