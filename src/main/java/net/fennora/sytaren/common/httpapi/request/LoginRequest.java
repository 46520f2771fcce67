package net.fennora.sytaren.common.httpapi.request;

import java.util.List;
import net.fennora.sytaren.common.httpapi.model.UserDestinationsEntity;
import net.fennora.sytaren.common.httpapi.model.UserSettingsEntity;
import net.fennora.sytaren.common.httpapi.response.UserFavoritesEntity;
import net.fennora.sytaren.common.httpapi.response.UserRemindEntity;

/**
 * Logs in: by phone and code, or by a third-party account, with data saved before the login to sync.
 */
public class LoginRequest extends BaseRequest {
    private String login_type;
    private String phone;
    private String code;
    private String memo;
    private String third_id;
    private String union_id;
    private String third_nick_name;
    private String third_gender;
    private String third_avatar;
    private String device_token;
    private String device_type;
    private List<UserSettingsEntity> user_settings;
    private List<UserDestinationsEntity> user_destinations;
    private List<UserRemindEntity> user_remind;
    private List<UserFavoritesEntity> user_favorites;

    public String getLogin_type() {
        return login_type;
    }

    public void setLogin_type(String login_type) {
        this.login_type = login_type;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getThird_id() {
        return third_id;
    }

    public void setThird_id(String third_id) {
        this.third_id = third_id;
    }

    public String getUnion_id() {
        return union_id;
    }

    public void setUnion_id(String union_id) {
        this.union_id = union_id;
    }

    public String getThird_nick_name() {
        return third_nick_name;
    }

    public void setThird_nick_name(String third_nick_name) {
        this.third_nick_name = third_nick_name;
    }

    public String getThird_gender() {
        return third_gender;
    }

    public void setThird_gender(String third_gender) {
        this.third_gender = third_gender;
    }

    public String getThird_avatar() {
        return third_avatar;
    }

    public void setThird_avatar(String third_avatar) {
        this.third_avatar = third_avatar;
    }

    public String getDevice_token() {
        return device_token;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public List<UserSettingsEntity> getUser_settings() {
        return user_settings;
    }

    public void setUser_settings(List<UserSettingsEntity> user_settings) {
        this.user_settings = user_settings;
    }

    public List<UserDestinationsEntity> getUser_destinations() {
        return user_destinations;
    }

    public void setUser_destinations(List<UserDestinationsEntity> user_destinations) {
        this.user_destinations = user_destinations;
    }

    public List<UserRemindEntity> getUser_remind() {
        return user_remind;
    }

    public void setUser_remind(List<UserRemindEntity> user_remind) {
        this.user_remind = user_remind;
    }

    public List<UserFavoritesEntity> getUser_favorites() {
        return user_favorites;
    }

    public void setUser_favorites(List<UserFavoritesEntity> user_favorites) {
        this.user_favorites = user_favorites;
    }

    @Override
    public String toString() {
        return "LoginRequest{login_type=" + login_type + ", third_id=" + third_id + ", device_type=" + device_type + "}";
    }
}
