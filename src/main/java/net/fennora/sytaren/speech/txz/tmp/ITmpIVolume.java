package net.fennora.sytaren.speech.txz.tmp;

/**
 * Speech engine hook: the volume that the program hands to the engine.
 */
public interface ITmpIVolume {
}
