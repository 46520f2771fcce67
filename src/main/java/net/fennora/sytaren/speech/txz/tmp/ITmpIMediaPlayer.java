package net.fennora.sytaren.speech.txz.tmp;

/**
 * A media player that the program hands to the speech engine: which media kinds (biz ids) it
 * plays, and why it cannot take a kind now (null when it can).
 */
public interface ITmpIMediaPlayer {
    int[] getPlayerType();

    String getName();

    String getDisableReasonForBiz(int bizId, boolean hasPlayer);
}
