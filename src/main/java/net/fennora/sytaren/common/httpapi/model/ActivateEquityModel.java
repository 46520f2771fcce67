package net.fennora.sytaren.common.httpapi.model;

import java.io.Serializable;

/**
 * A device and the function codes a device-function request names.
 */
public class ActivateEquityModel implements Serializable {
    public String device_id;
    public String[] function_codes;
}
