package net.fennora.sytaren.music.xmly.model;

import java.util.List;

/**
 * One page of favourite tracks.
 */
public class FavouriteBean {
    public int total;
    public List<TrackBean> items;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<TrackBean> getItems() {
        return items;
    }

    public void setItems(List<TrackBean> items) {
        this.items = items;
    }

}
