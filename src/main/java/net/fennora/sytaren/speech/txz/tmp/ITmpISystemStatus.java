package net.fennora.sytaren.speech.txz.tmp;

/**
 * Speech engine hook: the system status that the program hands to the engine.
 */
public interface ITmpISystemStatus {
}
