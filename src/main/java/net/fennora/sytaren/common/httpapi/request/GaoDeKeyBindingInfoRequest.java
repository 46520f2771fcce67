package net.fennora.sytaren.common.httpapi.request;

/**
 * A map-key request by serial number and check code.
 */
public class GaoDeKeyBindingInfoRequest extends BaseRequest {
    private String action;
    private String data;

    public String getAction() {
        return action;
    }

    public String getData() {
        return data;
    }

    /** Sets the action and its arguments, e.g. formatData("get-key", serialNumber, checkCode). */
    public void formatData(String action, String... args) {
        this.action = action;
        this.data = args == null ? "" : String.join(",", args);
    }
}
