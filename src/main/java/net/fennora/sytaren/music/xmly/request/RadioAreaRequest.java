package net.fennora.sytaren.music.xmly.request;

import androidx.annotation.NonNull;

/**
 * One page of the radios of an area.
 */
public class RadioAreaRequest extends XMLYRequest {
    public int offset;
    public String area_code;

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    @Override
    public @NonNull
    String file() {
        return "/browse/area-radios";
    }
}
