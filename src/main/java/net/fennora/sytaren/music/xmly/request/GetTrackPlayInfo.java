package net.fennora.sytaren.music.xmly.request;

import androidx.annotation.NonNull;

/**
 * Where track id plays from; its file holds "play-info", so it is signed as such.
 */
public class GetTrackPlayInfo extends XMLYRequest {
    public String id;

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public @NonNull
    String file() {
        return "/tracks/get-play-info";
    }
}
