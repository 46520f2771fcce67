package net.fennora.sytaren.speech.txz.tmp;

/**
 * Told the outcome of a player's search.
 */
public interface ITmpMediaSearchListener {
    void onResult(ITmpDataMediaSearchResult result);

    void onError(String message);
}
