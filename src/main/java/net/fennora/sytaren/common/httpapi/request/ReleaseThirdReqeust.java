package net.fennora.sytaren.common.httpapi.request;

/**
 * Releases a third-party account from the user.
 */
public class ReleaseThirdReqeust extends BaseRequest {
    private String third_name;

    public String getThird_name() {
        return third_name;
    }

    public void setThird_name(String third_name) {
        this.third_name = third_name;
    }
}
