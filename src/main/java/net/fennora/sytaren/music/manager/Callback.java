package net.fennora.sytaren.music.manager;

/**
 * One answer handed back later, such as the play URL of a Ximalaya track.
 */
public interface Callback<T> {
    void callback(T result);
}
