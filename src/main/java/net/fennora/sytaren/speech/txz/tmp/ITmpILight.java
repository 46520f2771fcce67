package net.fennora.sytaren.speech.txz.tmp;

/**
 * Speech engine hook: the light that the program hands to the engine.
 */
public interface ITmpILight {
}
