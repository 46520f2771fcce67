package net.fennora.sytaren.music.xmly.request;

import androidx.annotation.NonNull;

/**
 * The page of album album_id that holds track id.
 */
public class GetLastTracksRequest extends XMLYRequest {
    public String album_id;
    public String id;
    public String sort;

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    @Override
    public @NonNull
    String file() {
        return "/albums/get-last-tracks";
    }
}
