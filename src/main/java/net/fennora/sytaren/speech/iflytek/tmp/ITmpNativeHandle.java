package net.fennora.sytaren.speech.iflytek.tmp;

/**
 * Handle of a native engine instance.
 */
public class ITmpNativeHandle {
}
