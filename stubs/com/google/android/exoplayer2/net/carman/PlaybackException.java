// Stand-in for the ExoPlayer fork com.google.android.exoplayer2.net.carman (not served): a playback failure; its cause tells what failed.
package com.google.android.exoplayer2.net.carman;

public class PlaybackException extends Exception {
    public PlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
