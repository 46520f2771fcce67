package net.fennora.sytaren.common.httpapi.model;

import java.io.Serializable;

/**
 * The device a PSN request is about.
 */
public class LoginconnActivityModel implements Serializable {
    public String device_id;
}
