package net.fennora.sytaren.speech.txz.tmp;

/**
 * Told when a text has been spoken.
 */
public interface ITmpTtsListener {
}
