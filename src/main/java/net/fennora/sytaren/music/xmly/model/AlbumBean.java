package net.fennora.sytaren.music.xmly.model;

import java.util.List;

/**
 * An album as the XMLY API returns it.
 */
public class AlbumBean {
    public long id;
    public String title;
    public String short_intro;
    public int include_track_count;
    public int is_finished;
    public int updated_tracks_count;
    public long timeline;
    public long updated_at;
    public boolean is_subscribe;
    public boolean is_authorized;
    public boolean is_paid;
    public boolean is_sample;
    public CoverBean cover;
    public LastUpdateTrackBean last_update_track;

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

    public String getShort_intro() {
        return short_intro;
    }

    public void setShort_intro(String short_intro) {
        this.short_intro = short_intro;
    }

    public int getInclude_track_count() {
        return include_track_count;
    }

    public void setInclude_track_count(int include_track_count) {
        this.include_track_count = include_track_count;
    }

    public int getIs_finished() {
        return is_finished;
    }

    public void setIs_finished(int is_finished) {
        this.is_finished = is_finished;
    }

    public int getUpdated_tracks_count() {
        return updated_tracks_count;
    }

    public void setUpdated_tracks_count(int updated_tracks_count) {
        this.updated_tracks_count = updated_tracks_count;
    }

    public long getTimeline() {
        return timeline;
    }

    public void setTimeline(long timeline) {
        this.timeline = timeline;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public boolean isIs_subscribe() {
        return is_subscribe;
    }

    public void setIs_subscribe(boolean is_subscribe) {
        this.is_subscribe = is_subscribe;
    }

    public boolean isIs_authorized() {
        return is_authorized;
    }

    public void setIs_authorized(boolean is_authorized) {
        this.is_authorized = is_authorized;
    }

    public boolean isIs_paid() {
        return is_paid;
    }

    public void setIs_paid(boolean is_paid) {
        this.is_paid = is_paid;
    }

    public boolean isIs_sample() {
        return is_sample;
    }

    public void setIs_sample(boolean is_sample) {
        this.is_sample = is_sample;
    }

    public CoverBean getCover() {
        return cover;
    }

    public void setCover(CoverBean cover) {
        this.cover = cover;
    }

    public LastUpdateTrackBean getLast_update_track() {
        return last_update_track;
    }

    public void setLast_update_track(LastUpdateTrackBean last_update_track) {
        this.last_update_track = last_update_track;
    }

    public static class LastUpdateTrackBean {
        public long id;
        public String title;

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

    }

    public static class CoverBean {
        public UrlBean small;
        public UrlBean large;

        public UrlBean getSmall() {
            return small;
        }

        public void setSmall(UrlBean small) {
            this.small = small;
        }

        public UrlBean getLarge() {
            return large;
        }

        public void setLarge(UrlBean large) {
            this.large = large;
        }

    }

    public static class UrlBean {
        public String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }

}
