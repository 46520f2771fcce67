package net.fennora.sytaren.speech.txz.tmp;

/**
 * What a player reports as playing.
 */
public class ITmpDataMediaItemInfo {
    public ITmpDataMediaItem item;
    public long positionMs;
    public long durationMs;
    public boolean playing;
}
