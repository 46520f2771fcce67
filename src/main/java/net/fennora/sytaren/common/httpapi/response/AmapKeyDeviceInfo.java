package net.fennora.sytaren.common.httpapi.response;

/**
 * A device bound to a map key: its id, license id and license type bits.
 */
public class AmapKeyDeviceInfo extends BaseResponse {
    private String device_id;
    private int gaode_license_type;
    private String license_id;
    private String channel;

    public String getDevice_id() {
        return device_id;
    }

    public int getGaode_license_type() {
        return gaode_license_type;
    }

    public String getLicense_id() {
        return license_id;
    }

    public String getChannel() {
        return channel;
    }
}
