package net.fennora.sytaren.speech.txz.tmp;

/**
 * Speech engine hook: the location that the program hands to the engine.
 */
public interface ITmpILocation {
}
