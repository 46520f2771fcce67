package net.fennora.sytaren.common.httpapi.response;

/**
 * The user's profile as the server returns it.
 */
public class UserInfoEntity extends BaseResponse {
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

    @Override
    public String toString() {
        return "UserInfoEntity{user_id=" + user_id + ", nick_name=" + nick_name + "}";
    }
}
