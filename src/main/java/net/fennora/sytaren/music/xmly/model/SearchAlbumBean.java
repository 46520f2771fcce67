package net.fennora.sytaren.music.xmly.model;

import java.util.List;

/**
 * One page of albums that match a search.
 */
public class SearchAlbumBean {
    public int total;
    public List<AlbumBean> items;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<AlbumBean> getItems() {
        return items;
    }

    public void setItems(List<AlbumBean> items) {
        this.items = items;
    }

}
