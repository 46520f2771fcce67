package net.fennora.sytaren.music.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * An album or play list: a local folder or artist, an XMLY album, a radio list.
 */
public class AudioAlbum implements Parcelable, Serializable {
    public String id;
    public String name;
    public String cover;
    public String large_cover;
    public String description;
    public String source;
    public String kind;
    public int include_track_count;
    public int is_finished;
    public int is_collected;
    public int updated_tracks_count;
    public String last_update_track;
    public String last_publish_date;
    public long timeline;
    public long update_at;
    public boolean is_subscribe;
    public boolean is_daily_listen;
    public boolean is_collection;
    public boolean is_paid;
    public boolean is_authorized;
    public boolean is_sample;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getLarge_cover() {
        return large_cover;
    }

    public void setLarge_cover(String large_cover) {
        this.large_cover = large_cover;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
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

    public int getIs_collected() {
        return is_collected;
    }

    public void setIs_collected(int is_collected) {
        this.is_collected = is_collected;
    }

    public int getUpdated_tracks_count() {
        return updated_tracks_count;
    }

    public void setUpdated_tracks_count(int updated_tracks_count) {
        this.updated_tracks_count = updated_tracks_count;
    }

    public String getLast_update_track() {
        return last_update_track;
    }

    public void setLast_update_track(String last_update_track) {
        this.last_update_track = last_update_track;
    }

    public String getLast_publish_date() {
        return last_publish_date;
    }

    public void setLast_publish_date(String last_publish_date) {
        this.last_publish_date = last_publish_date;
    }

    public long getTimeline() {
        return timeline;
    }

    public void setTimeline(long timeline) {
        this.timeline = timeline;
    }

    public long getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(long update_at) {
        this.update_at = update_at;
    }

    public boolean is_subscribe() {
        return is_subscribe;
    }

    public boolean isIs_subscribe() {
        return is_subscribe;
    }

    public void setIs_subscribe(boolean is_subscribe) {
        this.is_subscribe = is_subscribe;
    }

    public boolean is_daily_listen() {
        return is_daily_listen;
    }

    public boolean isIs_daily_listen() {
        return is_daily_listen;
    }

    public void setIs_daily_listen(boolean is_daily_listen) {
        this.is_daily_listen = is_daily_listen;
    }

    public boolean is_collection() {
        return is_collection;
    }

    public boolean isIs_collection() {
        return is_collection;
    }

    public void setIs_collection(boolean is_collection) {
        this.is_collection = is_collection;
    }

    public boolean is_paid() {
        return is_paid;
    }

    public boolean isIs_paid() {
        return is_paid;
    }

    public void setIs_paid(boolean is_paid) {
        this.is_paid = is_paid;
    }

    public boolean is_authorized() {
        return is_authorized;
    }

    public boolean isIs_authorized() {
        return is_authorized;
    }

    public void setIs_authorized(boolean is_authorized) {
        this.is_authorized = is_authorized;
    }

    public boolean is_sample() {
        return is_sample;
    }

    public boolean isIs_sample() {
        return is_sample;
    }

    public void setIs_sample(boolean is_sample) {
        this.is_sample = is_sample;
    }

    @Override
    public String toString() {
        return "AudioAlbum{id='" + id + "', name='" + name + "', source='" + source + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<AudioAlbum> CREATOR = new Creator<AudioAlbum>() {
        @Override
        public AudioAlbum createFromParcel(Parcel in) {
            return (AudioAlbum) in.readSerializable();
        }

        @Override
        public AudioAlbum[] newArray(int size) {
            return new AudioAlbum[size];
        }
    };
}
