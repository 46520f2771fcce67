package net.fennora.sytaren.common.httpapi.request;

/**
 * The user as an SDK login returns it.
 */
public class LoginResponseUser extends net.fennora.sytaren.common.httpapi.response.BaseResponse {
    private String user_id;
    private String nick_name;
    private String user_avatar;
    private String gender;
    private String total_distance;

    public String getUser_id() {
        return user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public String getGender() {
        return gender;
    }

    public String getTotal_distance() {
        return total_distance;
    }
}
