package net.fennora.sytaren.speech.txz.tmp;

/**
 * The engine's hook for the car radio: AM/FM tuning besides search and play.
 */
public interface ITmpRadioPlayer extends ITmpIMediaPlayer {
    ITmpCancelableTask doSearch(ITmpDataMediaSearchRequest request, ITmpMediaSearchListener listener);

    void cancelSearch(ITmpCancelableTask task);

    void play(ITmpDataMediaItem item);

    ITmpDataMediaItemInfo getPlayingMediaInfo();

    void switchAM(float frequency);

    void switchFM(float frequency);
}
