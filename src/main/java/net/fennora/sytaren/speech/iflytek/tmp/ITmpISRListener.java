package net.fennora.sytaren.speech.iflytek.tmp;

/**
 * Callback of the native recognition library: the recognised text of a turn, its errors and the
 * input volume.
 */
public interface ITmpISRListener {
    void onResult(String text);

    void onError(int code);

    void onVolume(int volume);
}
