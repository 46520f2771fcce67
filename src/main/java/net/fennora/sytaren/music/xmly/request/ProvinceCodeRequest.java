/*
 * Describes the radio-provinces call: file() returns a fixed path, and device_type starts as
 * "android" until setDevice_type replaces it.
 */
package net.fennora.sytaren.music.xmly.request;

import androidx.annotation.NonNull;

public class ProvinceCodeRequest extends XMLYRequest {
    public String device_type = "android";

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    @Override
    public @NonNull
    String file() {
        return "/radios/provinces";
    }
}
