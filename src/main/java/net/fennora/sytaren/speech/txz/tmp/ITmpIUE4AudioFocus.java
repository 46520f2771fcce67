package net.fennora.sytaren.speech.txz.tmp;

/**
 * Speech engine hook: the audio focus that the program hands to the engine.
 */
public interface ITmpIUE4AudioFocus {
}
