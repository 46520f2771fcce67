package net.fennora.sytaren.speech.txz.tmp;

/**
 * Speech engine hook: the navigation that the program hands to the engine.
 */
public interface ITmpINav {
}
