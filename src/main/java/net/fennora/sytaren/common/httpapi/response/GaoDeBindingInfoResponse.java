package net.fennora.sytaren.common.httpapi.response;

/**
 * The map-key binding of this device and how many bindings are left.
 */
public class GaoDeBindingInfoResponse extends BaseResponse {
    private int available_count;
    private int bind_status;
    private AmapKeyDeviceInfo device_info;

    public int getAvailable_count() {
        return available_count;
    }

    public int getBind_status() {
        return bind_status;
    }

    public AmapKeyDeviceInfo getDevice_info() {
        return device_info;
    }
}
