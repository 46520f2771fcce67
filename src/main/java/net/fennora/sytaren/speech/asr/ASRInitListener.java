package net.fennora.sytaren.speech.asr;

/**
 * Told once the recognizer is ready, or why it could not start.
 */
public interface ASRInitListener {
    void asrInitSuccess();

    void asrInitFail(int result);
}
