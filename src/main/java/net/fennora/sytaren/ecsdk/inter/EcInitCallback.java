package net.fennora.sytaren.ecsdk.inter;

/**
 * Result of the SDK initialisation (SDKDispatcher.init); code -100 is a network failure or timeout.
 */
public interface EcInitCallback {

    void onSuccess();

    void onError(int code, String message);
}
