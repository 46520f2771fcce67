package net.fennora.sytaren.speech.txz.tmp;

/**
 * Speech engine hook: the call that the program hands to the engine.
 */
public interface ITmpICall {
}
