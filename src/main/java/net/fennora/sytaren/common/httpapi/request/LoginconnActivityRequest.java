package net.fennora.sytaren.common.httpapi.request;

import net.fennora.sytaren.common.httpapi.model.LoginconnActivityModel;

/**
 * A PSN device request: the action by name, with the device it is about.
 */
public class LoginconnActivityRequest extends BaseRequest {
    private String action_name;
    private LoginconnActivityModel data;

    public void setAction_name(String action_name) {
        this.action_name = action_name;
    }

    public void setData(LoginconnActivityModel data) {
        this.data = data;
    }
}
