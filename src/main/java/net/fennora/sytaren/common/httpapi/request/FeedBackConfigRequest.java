package net.fennora.sytaren.common.httpapi.request;

/**
 * Asks for the feedback form's choices (action "config").
 */
public class FeedBackConfigRequest extends BaseRequest {
    private String action_name;

    public String getAction_name() {
        return action_name;
    }

    public void setAction_name(String action_name) {
        this.action_name = action_name;
    }
}
