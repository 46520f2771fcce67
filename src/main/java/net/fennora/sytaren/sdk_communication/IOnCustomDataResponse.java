package net.fennora.sytaren.sdk_communication;

import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CUSTOM_PROTOCOL;

/**
 * Answer to one custom-data request, matched by its sequence number in PxcCustomProtocolHandler.
 */
public interface IOnCustomDataResponse {

    void onReceive(ECP_C2P_CUSTOM_PROTOCOL response);

    void onTimeOut();

    /**
     * Sending the request failed.
     */
    void onError(Throwable throwable);

    /**
     * The car does not handle custom data.
     */
    void unsupported();

    /**
     * The request was dropped from the queue before it was sent.
     */
    void onRemove();
}
