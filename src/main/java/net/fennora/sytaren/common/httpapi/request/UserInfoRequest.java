package net.fennora.sytaren.common.httpapi.request;

public class UserInfoRequest extends BaseRequest {
    private String actions;

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }
}
