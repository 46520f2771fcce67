package net.fennora.sytaren.music.xmly.model;

import java.util.List;

/**
 * The user's play history.
 */
public class HistoryBean {
    public List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public static class ItemsBean {
        public int content_type;
        public long played_secs;
        public TrackBean track;
        public AlbumBean album;

        public int getContent_type() {
            return content_type;
        }

        public void setContent_type(int content_type) {
            this.content_type = content_type;
        }

        public long getPlayed_secs() {
            return played_secs;
        }

        public void setPlayed_secs(long played_secs) {
            this.played_secs = played_secs;
        }

        public TrackBean getTrack() {
            return track;
        }

        public void setTrack(TrackBean track) {
            this.track = track;
        }

        public AlbumBean getAlbum() {
            return album;
        }

        public void setAlbum(AlbumBean album) {
            this.album = album;
        }

    }

}
