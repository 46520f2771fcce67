package net.fennora.sytaren.speech.txz.tmp;

/**
 * Speech engine hook: the init listener that the program hands to the engine.
 */
public interface ITmpInitListener {
}
