package net.fennora.sytaren.common.httpapi.api;

import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.request.SmsRequest;
import net.fennora.sytaren.common.httpapi.response.SmsResponse;

/**
 * Sends a login code to a phone number.
 */
public class SendSmsPassrod extends HttpApiBase<SmsRequest, SmsResponse> {
    @Override
    public String getApiName() {
        return BuildConfigBridge.getImpl().isMotorGy() ? "send-captcha" : "send-sms-password";
    }

    @Override
    public Class<SmsResponse> getClazz() {
        return SmsResponse.class;
    }
}
