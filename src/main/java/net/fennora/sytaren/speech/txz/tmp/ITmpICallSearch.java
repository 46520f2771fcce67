package net.fennora.sytaren.speech.txz.tmp;

/**
 * Speech engine hook: the call search that the program hands to the engine.
 */
public interface ITmpICallSearch {
}
