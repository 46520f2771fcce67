package net.fennora.sytaren.bridge;

/**
 * What the common code asks of the twin-space (VM2) client.
 */
public interface VM2BridgeInterface {

    /** True when the process is one the twin space runs a client app in. */
    boolean isVM2ClientAppProcess(String processName);
}
