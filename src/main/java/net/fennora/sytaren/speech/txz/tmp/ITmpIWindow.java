package net.fennora.sytaren.speech.txz.tmp;

/**
 * Speech engine hook: the window that the program hands to the engine.
 */
public interface ITmpIWindow {
}
