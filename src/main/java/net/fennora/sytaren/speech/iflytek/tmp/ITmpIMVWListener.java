package net.fennora.sytaren.speech.iflytek.tmp;

/**
 * Callback of the native engine library.
 */
public interface ITmpIMVWListener {
}
