package net.fennora.sytaren.music.xmly.request;

import androidx.annotation.NonNull;

/**
 * One page of the albums of category id.
 */
public class AlbumCategoryAlbumRequest extends XMLYRequest {
    public int id;
    public int offset;
    public int limit = 20;

    public void setId(int id) {
        this.id = id;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public @NonNull
    String file() {
        return "/albums/list";
    }
}
