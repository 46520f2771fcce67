package net.fennora.sytaren.music.xmly.request;

import androidx.annotation.NonNull;

/**
 * One page of the national network radios.
 */
public class RadioNetworkRequest extends XMLYRequest {
    public int offset;

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public @NonNull
    String file() {
        return "/browse/network-radios";
    }
}
