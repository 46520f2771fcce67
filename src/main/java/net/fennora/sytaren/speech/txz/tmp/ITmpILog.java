package net.fennora.sytaren.speech.txz.tmp;

/**
 * Speech engine hook: the log that the program hands to the engine.
 */
public interface ITmpILog {
}
