package net.fennora.sytaren.speech.txz.tmp;

/**
 * A spoken media search: title, keywords, artists and album as the engine understood them.
 */
public class ITmpDataMediaSearchRequest {
    private String title;
    private String[] keywrods;
    private String[] artist;
    private String album;

    public ITmpDataMediaSearchRequest(String title, String[] keywords, String[] artist, String album) {
        this.title = title;
        this.keywrods = keywords;
        this.artist = artist;
        this.album = album;
    }

    public String getTitle() {
        return title;
    }

    public String[] getKeywrods() {
        return keywrods;
    }

    public String[] getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }
}
