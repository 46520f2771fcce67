package net.fennora.sytaren.speech.inter;

/**
 * Told how an answer of the voice session is spoken.
 */
public interface ITTSListener {
    void onTTSProgressReturn(int progress, int staticTxt);

    void onTTSPlayBegin();

    void onTTSPlayCompleted();

    void onTTSPlayInterrupted();
}
