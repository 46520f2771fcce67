package net.fennora.sytaren.bridge;

/**
 * What the common code asks of the push service.
 */
public interface UmengBridgeInterface {

    String getRegistrationId();

    void uploadUmengToken(String deviceToken);
}
