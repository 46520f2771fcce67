package net.fennora.sytaren.common.httpapi.request;

/**
 * Asks for a login code sent to a phone number.
 */
public class SmsRequest extends BaseRequest {
    private String phone;

    public String getPhone() {
        return phone;
    }

    public SmsRequest(String phone) {
        this.phone = phone;
    }
}
