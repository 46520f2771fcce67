package net.fennora.sytaren.music.xmly.request;

import androidx.annotation.NonNull;

/**
 * The album categories.
 */
public class AlbumCategoryRequest extends XMLYRequest {
    public int offset;

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public @NonNull
    String file() {
        return "/categories/list";
    }
}
