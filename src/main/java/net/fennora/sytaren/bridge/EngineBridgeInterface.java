package net.fennora.sytaren.bridge;

/**
 * What the common code asks of the speech engine.
 */
public interface EngineBridgeInterface {

    boolean supportSpeechWakeup();

    boolean isEngineInitSuccess();
}
