package net.fennora.sytaren.speech.txz.tmp;

/**
 * Speech engine hook: the TTS theme that the program hands to the engine.
 */
public interface ITmpTTSTheme {
}
