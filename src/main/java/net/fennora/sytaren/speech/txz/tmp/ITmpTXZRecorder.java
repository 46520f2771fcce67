package net.fennora.sytaren.speech.txz.tmp;

/**
 * Speech engine hook: the recorder that the program hands to the engine.
 */
public interface ITmpTXZRecorder {
}
