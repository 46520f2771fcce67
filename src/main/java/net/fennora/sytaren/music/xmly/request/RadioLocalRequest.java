/*
 * Describes the local-radio browse call on the fixed path "/browse/local-radios", carrying the
 * listener's location as an IP, an area code and a latitude/longitude pair, each with a getter and
 * setter. Paging starts at offset 0 with a limit of 100, device_type defaults to "android", and
 * fields stays null until setFields is called.
 */
package net.fennora.sytaren.music.xmly.request;

import androidx.annotation.NonNull;

public class RadioLocalRequest extends XMLYRequest {
    public String ip;
    public String area_code;
    /**
     * latitude and longitude are primitives, so if they are never set they read as 0.0, which is
     * the point 0,0 rather than "no location".
     */
    public double latitude;
    public double longitude;
    public String device_type = "android";
    /**
     * With the defaults, a first page covers items 0 to 99; the next page would use setOffset(100)
     * and keep the limit at 100.
     */
    public int offset = 0;
    public int limit = 100;
    public String fields;

    public String getArea_code() {
        return area_code;
    }

    public String getIp() {
        return ip;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public @NonNull
    String file() {
        return "/browse/local-radios";
    }
}
