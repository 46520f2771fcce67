package net.fennora.sytaren.music.xmly.model;

import java.util.List;

/**
 * The XMLY album categories.
 */
public class AlbumCategoryBean {
    public List<AlbumCategoryItem> items;

    public List<AlbumCategoryItem> getItems() {
        return items;
    }

    public void setItems(List<AlbumCategoryItem> items) {
        this.items = items;
    }

}
