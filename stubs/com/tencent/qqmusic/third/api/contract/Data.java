// Stand-in for the QQ Music API (not served): the data classes its AIDL service hands over as JSON.
package com.tencent.qqmusic.third.api.contract;

public class Data {

    public static class Singer {
        private long id;
        private String mid;
        private String title;

        public long getId() {
            return id;
        }

        public String getMid() {
            return mid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public static class Album {
        private long id;
        private String mid;
        private String title;
        private String coverUri;

        public String getTitle() {
            return title;
        }

        public String getCoverUri() {
            return coverUri;
        }

        public void setCoverUri(String coverUri) {
            this.coverUri = coverUri;
        }
    }

    public static class Song {
        private String id;
        private String mid;
        private String title;
        private Singer singer;
        private Album album;
        private long duration;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Singer getSinger() {
            return singer;
        }

        public void setSinger(Singer singer) {
            this.singer = singer;
        }

        public Album getAlbum() {
            return album;
        }

        public void setAlbum(Album album) {
            this.album = album;
        }

        public long getDuration() {
            return duration;
        }
    }

    public static class FolderInfo {
        private String id;
        private int type;
        private String mainTitle;
        private boolean isSongFolder;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getMainTitle() {
            return mainTitle;
        }

        public void setMainTitle(String mainTitle) {
            this.mainTitle = mainTitle;
        }

        public boolean isSongFolder() {
            return isSongFolder;
        }

        public void setSongFolder(boolean songFolder) {
            isSongFolder = songFolder;
        }
    }
}
