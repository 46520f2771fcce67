package net.fennora.sytaren.hud.protocol.inter;

/**
 * Told when the write queue of a characteristic has sent everything.
 */
public interface BleMessageCallback {
    void sendMessageEnd();
}
