package net.fennora.sytaren.common.httpapi.response;

/**
 * The level the server gives this device.
 */
public class RecordValidDeviceResponse extends BaseResponse {
    private int device_level;

    public int getDevice_level() {
        return device_level;
    }
}
