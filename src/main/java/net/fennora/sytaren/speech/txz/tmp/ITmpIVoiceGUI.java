package net.fennora.sytaren.speech.txz.tmp;

/**
 * Speech engine hook: the voice GUI that the program hands to the engine.
 */
public interface ITmpIVoiceGUI {
}
