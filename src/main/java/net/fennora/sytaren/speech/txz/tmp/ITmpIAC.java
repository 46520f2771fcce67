package net.fennora.sytaren.speech.txz.tmp;

/**
 * Speech engine hook: the air conditioning that the program hands to the engine.
 */
public interface ITmpIAC {
}
