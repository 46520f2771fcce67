package net.fennora.sytaren.speech.txz.tmp;

/**
 * Told how the speaking of one text goes.
 */
public interface ITmpTtsListener {
    void onStart();

    void onEnd();

    void onError(int code);
}
