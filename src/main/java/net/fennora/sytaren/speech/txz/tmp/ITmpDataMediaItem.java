package net.fennora.sytaren.speech.txz.tmp;

/**
 * One media item the engine asks a player to play.
 */
public class ITmpDataMediaItem {
    public String id;
    public String title;
    public String artist;
    public String album;
    public String url;
}
