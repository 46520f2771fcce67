package net.fennora.sytaren.speech.txz.tmp;

/**
 * Speech engine hook: the app manager that the program hands to the engine.
 */
public interface ITmpIAppManager {
}
