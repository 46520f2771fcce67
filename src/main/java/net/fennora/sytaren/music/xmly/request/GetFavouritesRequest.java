package net.fennora.sytaren.music.xmly.request;

import androidx.annotation.NonNull;

/**
 * One page of the user's favourite tracks.
 */
public class GetFavouritesRequest extends XMLYRequest {
    public int offset;

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public @NonNull
    String file() {
        return "/favourite/get-tracks";
    }
}
