package net.fennora.sytaren.common.base;

/**
 * Music keys from the car (play/pause, previous, next), handed on by EcpEventBridge.
 */
public interface MusicControlEventCallback {

    void onPlayPauseEvent();

    void onPrevEvent();

    void onNextEvent();
}
