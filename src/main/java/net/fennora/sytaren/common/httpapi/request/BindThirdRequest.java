package net.fennora.sytaren.common.httpapi.request;

/**
 * Binds a third-party account (QQ, WeChat...) to the user.
 */
public class BindThirdRequest extends BaseRequest {
    private String third_name;
    private String third_id;
    private String third_avatar;
    private String third_gender;
    private String third_nick_name;
    private String union_id;

    public String getThird_name() {
        return third_name;
    }

    public void setThird_name(String third_name) {
        this.third_name = third_name;
    }

    public String getThird_id() {
        return third_id;
    }

    public void setThird_id(String third_id) {
        this.third_id = third_id;
    }

    public String getThird_avatar() {
        return third_avatar;
    }

    public void setThird_avatar(String third_avatar) {
        this.third_avatar = third_avatar;
    }

    public String getThird_gender() {
        return third_gender;
    }

    public void setThird_gender(String third_gender) {
        this.third_gender = third_gender;
    }

    public String getThird_nick_name() {
        return third_nick_name;
    }

    public void setThird_nick_name(String third_nick_name) {
        this.third_nick_name = third_nick_name;
    }

    public String getUnion_id() {
        return union_id;
    }

    public void setUnion_id(String union_id) {
        this.union_id = union_id;
    }
}
