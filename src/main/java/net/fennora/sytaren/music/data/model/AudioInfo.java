package net.fennora.sytaren.music.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One track: a local file, an XMLY track or a radio station ("type": local, xmly, radio...), with where it plays from and how far it was played.
 */
public class AudioInfo implements Parcelable, Serializable {
    public String id;
    public String title;
    public String artist;
    public AudioAlbum album;
    public String albumId;
    public String albumCover;
    public String cover;
    public String play_url;
    public String type;
    public long duration;
    public String description;
    public String fm;
    public String publish_date;
    public long play_count;
    public long played_mills;
    public int order_position;
    public int order_num;
    public int total;
    public int offsetCount;
    public boolean is_free;
    public boolean is_favourite;
    public boolean is_authorized;
    public boolean is_sample;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public AudioAlbum getAlbum() {
        return album;
    }

    public void setAlbum(AudioAlbum album) {
        this.album = album;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    public void setAlbumCover(String albumCover) {
        this.albumCover = albumCover;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPlay_url() {
        return play_url;
    }

    public void setPlay_url(String play_url) {
        this.play_url = play_url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFm() {
        return fm;
    }

    public void setFm(String fm) {
        this.fm = fm;
    }

    public String getPublish_date() {
        return publish_date;
    }

    public void setPublish_date(String publish_date) {
        this.publish_date = publish_date;
    }

    public long getPlay_count() {
        return play_count;
    }

    public void setPlay_count(long play_count) {
        this.play_count = play_count;
    }

    public long getPlayed_mills() {
        return played_mills;
    }

    public void setPlayed_mills(long played_mills) {
        this.played_mills = played_mills;
    }

    public int getOrder_position() {
        return order_position;
    }

    public void setOrder_position(int order_position) {
        this.order_position = order_position;
    }

    public int getOrder_num() {
        return order_num;
    }

    public void setOrder_num(int order_num) {
        this.order_num = order_num;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getOffsetCount() {
        return offsetCount;
    }

    public void setOffsetCount(int offsetCount) {
        this.offsetCount = offsetCount;
    }

    public boolean is_free() {
        return is_free;
    }

    public boolean isIs_free() {
        return is_free;
    }

    public void setIs_free(boolean is_free) {
        this.is_free = is_free;
    }

    public boolean is_favourite() {
        return is_favourite;
    }

    public boolean isIs_favourite() {
        return is_favourite;
    }

    public void setIs_favourite(boolean is_favourite) {
        this.is_favourite = is_favourite;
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
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AudioInfo)) return false;
        AudioInfo that = (AudioInfo) o;
        return java.util.Objects.equals(id, that.id) && java.util.Objects.equals(play_url, that.play_url);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(id, play_url);
    }

    @Override
    public String toString() {
        return "AudioInfo{id='" + id + "', title='" + title + "', type='" + type + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<AudioInfo> CREATOR = new Creator<AudioInfo>() {
        @Override
        public AudioInfo createFromParcel(Parcel in) {
            return (AudioInfo) in.readSerializable();
        }

        @Override
        public AudioInfo[] newArray(int size) {
            return new AudioInfo[size];
        }
    };
}
