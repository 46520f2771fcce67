package net.fennora.sytaren.common.control.request;

/**
 * Asks the car for its controllable devices.
 */
public class GetDevices extends ControlRequest {

    public GetDevices(String requestId) {
        super(requestId, "get-devices");
    }
}
