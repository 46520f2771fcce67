package net.fennora.sytaren.music.xmly.model;

import java.util.List;

/**
 * A track as the XMLY API returns it.
 */
public class TrackBean {
    public long id;
    public String title;
    public String intro;
    public int duration;
    public int order_num;
    public int album_id;
    public long created_at;
    public boolean is_favourite;
    public boolean is_paid;
    public boolean is_free;
    public boolean is_authorized;
    public boolean is_sample;
    public boolean can_download;
    public AlbumBean.UrlBean image;
    public PlayInfoBean play_info;
    public AlbumBean album;
    public AnnouncerBeanX announcer;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getOrder_num() {
        return order_num;
    }

    public void setOrder_num(int order_num) {
        this.order_num = order_num;
    }

    public int getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public boolean isIs_favourite() {
        return is_favourite;
    }

    public void setIs_favourite(boolean is_favourite) {
        this.is_favourite = is_favourite;
    }

    public boolean isIs_paid() {
        return is_paid;
    }

    public void setIs_paid(boolean is_paid) {
        this.is_paid = is_paid;
    }

    public boolean isIs_free() {
        return is_free;
    }

    public void setIs_free(boolean is_free) {
        this.is_free = is_free;
    }

    public boolean isIs_authorized() {
        return is_authorized;
    }

    public void setIs_authorized(boolean is_authorized) {
        this.is_authorized = is_authorized;
    }

    public boolean isIs_sample() {
        return is_sample;
    }

    public void setIs_sample(boolean is_sample) {
        this.is_sample = is_sample;
    }

    public boolean isCan_download() {
        return can_download;
    }

    public void setCan_download(boolean can_download) {
        this.can_download = can_download;
    }

    public AlbumBean.UrlBean getImage() {
        return image;
    }

    public void setImage(AlbumBean.UrlBean image) {
        this.image = image;
    }

    public PlayInfoBean getPlay_info() {
        return play_info;
    }

    public void setPlay_info(PlayInfoBean play_info) {
        this.play_info = play_info;
    }

    public AlbumBean getAlbum() {
        return album;
    }

    public void setAlbum(AlbumBean album) {
        this.album = album;
    }

    public AnnouncerBeanX getAnnouncer() {
        return announcer;
    }

    public void setAnnouncer(AnnouncerBeanX announcer) {
        this.announcer = announcer;
    }

    public static class AnnouncerBeanX {
        public long id;
        public String nickname;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

    }

    public static class PlayInfoBean {
        public String play_32_url;
        public String play_64_url;

        public String getPlay_32_url() {
            return play_32_url;
        }

        public void setPlay_32_url(String play_32_url) {
            this.play_32_url = play_32_url;
        }

        public String getPlay_64_url() {
            return play_64_url;
        }

        public void setPlay_64_url(String play_64_url) {
            this.play_64_url = play_64_url;
        }

        /**
         * The better of the two streams that the answer holds; null when it holds none.
         */
        public String getPlayUrl() {
            return play_64_url != null && !play_64_url.isEmpty() ? play_64_url : play_32_url;
        }

    }

}
