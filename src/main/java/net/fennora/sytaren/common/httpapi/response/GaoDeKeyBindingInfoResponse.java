package net.fennora.sytaren.common.httpapi.response;

/**
 * The device a map key is bound to.
 */
public class GaoDeKeyBindingInfoResponse extends BaseResponse {
    private AmapKeyDeviceInfo device_info;

    public AmapKeyDeviceInfo getDevice_info() {
        return device_info;
    }
}
