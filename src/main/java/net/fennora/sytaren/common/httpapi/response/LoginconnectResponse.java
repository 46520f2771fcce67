package net.fennora.sytaren.common.httpapi.response;

/**
 * The PSN login answer: the token and the device id the later requests use.
 */
public class LoginconnectResponse extends BaseResponse {
    private String token;
    private String device_id;

    public String getToken() {
        return token;
    }

    public String getDevice_id() {
        return device_id;
    }
}
