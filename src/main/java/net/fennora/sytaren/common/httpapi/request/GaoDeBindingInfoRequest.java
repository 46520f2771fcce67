package net.fennora.sytaren.common.httpapi.request;

/**
 * A map-key binding request: the action and its fields joined by commas.
 */
public class GaoDeBindingInfoRequest extends BaseRequest {
    private String action;
    private String data;

    public String getAction() {
        return action;
    }

    public String getData() {
        return data;
    }

    /** Sets the action and its arguments, e.g. formatData("bind", deviceId, terminalId, ...). */
    public void formatData(String action, String... args) {
        this.action = action;
        this.data = args == null ? "" : String.join(",", args);
    }
}
