package net.fennora.sytaren.speech.txz.tmp;

/**
 * Speech engine hook: the media player that the program hands to the engine.
 */
public interface ITmpIMediaPlayer {
}
