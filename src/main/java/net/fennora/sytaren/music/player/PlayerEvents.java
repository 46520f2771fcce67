package net.fennora.sytaren.music.player;

/**
 * What a music player reports to the app as it plays.
 */
public interface PlayerEvents {
    void onPlay();

    void onResume();

    void onStart(long duration);

    void onPause(String type);

    void onStop();

    void onError(int errorCode);

    void onBuffering(int percent);

    void onPlayUpdate(String urlSource, int percent, long currentMs, long totalMs);

    void onCompletion(long left, long played);

    void onLoading(boolean isLoading);
}
