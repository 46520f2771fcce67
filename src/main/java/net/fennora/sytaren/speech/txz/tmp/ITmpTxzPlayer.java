package net.fennora.sytaren.speech.txz.tmp;

import android.os.Handler;

/**
 * A PCM player that the speech engine writes synthesised speech into; the program builds it.
 */
public interface ITmpTxzPlayer {
    void start();

    void drainAsync(Runnable runnable, Handler handler);

    void drainSync();

    void pause();

    boolean isPlaying();

    void stop();

    void release();

    int write(byte[] btAryBuffer, int nOffsetInBytes, int nSizeInBytes);

    interface Builder {
        ITmpTxzPlayer build(int channelConfig, int sampleRateInHz, int audioFormat);
    }
}
