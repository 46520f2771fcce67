package net.fennora.sytaren.speech.asr;

/**
 * Watches a voice session's recognizer start, end, fail and be released.
 */
public interface IASREventListener {
    void onASRStart();

    void onASREnd();

    void onASRError();

    void onASRDestroy();
}
