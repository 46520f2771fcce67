package net.fennora.sytaren.ec.music;

import androidx.annotation.NonNull;

/**
 * The current music: its source package ("net.fennora" for the app's own player), type, ids,
 * title, singer and cover.
 */
public class MusicInfo {
    public String sources;
    public String type;
    public int songId;
    public int albumId;
    public String title;
    public String singer;
    public String coverPath;

    public String getSources() {
        return sources;
    }

    public void setSources(String sources) {
        this.sources = sources;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    @NonNull
    @Override
    public String toString() {
        return "MusicInfo{" + sources + ", " + type + ", " + title + " - " + singer + "}";
    }
}
