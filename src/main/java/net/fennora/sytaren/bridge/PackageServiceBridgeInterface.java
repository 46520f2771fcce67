package net.fennora.sytaren.bridge;

/**
 * What the common code asks of the update service.
 */
public interface PackageServiceBridgeInterface {

    void checkEcUpdate(boolean userAsked);
}
