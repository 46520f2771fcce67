package net.fennora.sytaren.music.data.model;

import java.io.Serializable;

/**
 * One play of a track as XMLY takes it in its play history.
 */
public class HistoryPlayRecord implements Serializable {
    public int content_type;
    public int track_id;
    public int album_id;
    public int played_secs;
    public long started_at;
    public long ended_at;

    public int getContent_type() {
        return content_type;
    }

    public void setContent_type(int content_type) {
        this.content_type = content_type;
    }

    public int getTrack_id() {
        return track_id;
    }

    public void setTrack_id(int track_id) {
        this.track_id = track_id;
    }

    public int getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
    }

    public int getPlayed_secs() {
        return played_secs;
    }

    public void setPlayed_secs(int played_secs) {
        this.played_secs = played_secs;
    }

    public long getStarted_at() {
        return started_at;
    }

    public void setStarted_at(long started_at) {
        this.started_at = started_at;
    }

    public long getEnded_at() {
        return ended_at;
    }

    public void setEnded_at(long ended_at) {
        this.ended_at = ended_at;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HistoryPlayRecord)) return false;
        HistoryPlayRecord that = (HistoryPlayRecord) o;
        return content_type == that.content_type && track_id == that.track_id && album_id == that.album_id
                && played_secs == that.played_secs && started_at == that.started_at && ended_at == that.ended_at;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(content_type, track_id, album_id, played_secs, started_at, ended_at);
    }

    @Override
    public String toString() {
        return "HistoryPlayRecord{track_id=" + track_id + ", album_id=" + album_id + ", played_secs=" + played_secs + "}";
    }

}
