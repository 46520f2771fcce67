package net.fennora.sytaren.common.httpapi.response;

/**
 * A map key fetched for this device.
 */
public class GaoDeKeyGetResponse extends BaseResponse {
    private AmapKeyDeviceInfo device_info;

    public AmapKeyDeviceInfo getDevice_info() {
        return device_info;
    }
}
