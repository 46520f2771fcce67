package net.fennora.sytaren.speech.txz;

/**
 * Speech output of the TXZ engine; its class is the lock under which the TXZ wake-word facade
 * (TxzMVW) is created.
 */
public final class TxzTTS {
    private TxzTTS() {
    }
}
