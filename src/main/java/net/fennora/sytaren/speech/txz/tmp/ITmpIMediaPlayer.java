package net.fennora.sytaren.speech.txz.tmp;

/**
 * A media player that the program hands to the speech engine: which media kinds (biz ids) it
 * plays, and why it cannot take a kind now (null when it can).
 */
public interface ITmpIMediaPlayer {
    int[] getPlayerType();

    String getName();

    String getDisableReasonForBiz(int bizId, boolean hasPlayer);

    /**
     * A spoken request of kind bizId that the engine hands to the player claiming it: oper 1
     * open, 2 play, 3 stop, 4 close (other values are the player's own); text is what was said.
     * True when the player finished it.
     */
    boolean onMediaRequest(int bizId, int oper, String text);
}
