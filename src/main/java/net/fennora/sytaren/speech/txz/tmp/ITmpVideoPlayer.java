package net.fennora.sytaren.speech.txz.tmp;

/**
 * The engine's hook for video.
 */
public interface ITmpVideoPlayer extends ITmpIMediaPlayer {
    ITmpCancelableTask doSearch(ITmpDataMediaSearchRequest request, ITmpMediaSearchListener listener);

    void cancelSearch(ITmpCancelableTask task);

    void play(ITmpDataMediaItem item);

    ITmpDataMediaItemInfo getPlayingMediaInfo();
}
