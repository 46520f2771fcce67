package net.fennora.sytaren.music.player;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * State of a music player: 2 paused, 3 playing, 4 stopped, 5 buffering, 6 released, 99 error.
 * Players set it from their own thread and others read it, so it is atomic.
 */
public class PlayerStates {
    public static final int PAUSED = 2;
    public static final int PLAYING = 3;
    public static final int STOPPED = 4;
    public static final int BUFFERING = 5;
    public static final int RELEASED = 6;
    public static final int ERROR = 99;

    private final AtomicInteger state = new AtomicInteger(STOPPED);

    public int get() {
        return state.get();
    }

    public void set(int newState) {
        state.set(newState);
    }

    /**
     * Paused with its source kept, so playback can go on in place.
     */
    public boolean isReadyToPlay() {
        return state.get() == PAUSED;
    }
}
