package net.fennora.sytaren.music.qq;

/**
 * What to do once the QQ Music app's service is connected.
 */
public interface IConnectedAction {
    void onConnected();
}
