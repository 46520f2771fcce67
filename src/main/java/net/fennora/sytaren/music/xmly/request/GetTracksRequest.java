package net.fennora.sytaren.music.xmly.request;

import androidx.annotation.NonNull;

/**
 * One page of the tracks of album id.
 */
public class GetTracksRequest extends XMLYRequest {
    public String id;
    public int limit;
    public int offset;
    public String sort;

    public void setId(String id) {
        this.id = id;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    @Override
    public @NonNull
    String file() {
        return "/albums/browse";
    }
}
