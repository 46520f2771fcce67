package net.fennora.sytaren.bridge;

/**
 * What the common code asks of the host around permission requests.
 */
public interface PermissionBridgeInterface {

    void onReadyRequestPermission();
}
