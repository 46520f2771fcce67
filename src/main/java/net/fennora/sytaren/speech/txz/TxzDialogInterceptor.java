package net.fennora.sytaren.speech.txz;

/**
 * Lets a voice command close the dialogs a screen shows (the car screen hands one to
 * EngineManager).
 */
public interface TxzDialogInterceptor {
    void dismissDialog();
}
