package net.fennora.sytaren.speech.txz.tmp;

/**
 * The engine's hook for audio programmes (radio, talk): search, play an item, report what plays.
 */
public interface ITmpAudioPlayer extends ITmpIMediaPlayer {
    ITmpCancelableTask doSearch(ITmpDataMediaSearchRequest request, ITmpMediaSearchListener listener);

    void cancelSearch(ITmpCancelableTask task);

    void play(ITmpDataMediaItem item);

    ITmpDataMediaItemInfo getPlayingMediaInfo();
}
