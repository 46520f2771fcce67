package net.fennora.sytaren.music.data.model;

import java.io.Serializable;

/**
 * One play of a track as XMLY counts it for the track.
 */
public class TrackPlayRecord implements Serializable {
    public int track_id;
    public int duration;
    public int played_secs;
    public int play_type;
    public long started_at;

    public int getTrack_id() {
        return track_id;
    }

    public void setTrack_id(int track_id) {
        this.track_id = track_id;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPlayed_secs() {
        return played_secs;
    }

    public void setPlayed_secs(int played_secs) {
        this.played_secs = played_secs;
    }

    public int getPlay_type() {
        return play_type;
    }

    public void setPlay_type(int play_type) {
        this.play_type = play_type;
    }

    public long getStarted_at() {
        return started_at;
    }

    public void setStarted_at(long started_at) {
        this.started_at = started_at;
    }


}
