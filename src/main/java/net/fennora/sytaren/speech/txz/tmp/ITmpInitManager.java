package net.fennora.sytaren.speech.txz.tmp;

/**
 * Start and stop of the speech engine.
 */
public interface ITmpInitManager {
    void setInitListener(ITmpInitListener listener);

    void doInitialize(byte[] params);

    void doFinalize();
}
