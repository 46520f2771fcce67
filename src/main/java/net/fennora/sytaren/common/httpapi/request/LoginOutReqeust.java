package net.fennora.sytaren.common.httpapi.request;

/**
 * Ends the login on the server.
 */
public class LoginOutReqeust extends BaseRequest {
    private String action;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
