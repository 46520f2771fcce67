package net.fennora.sytaren.common.httpapi.model;

import java.io.Serializable;

/**
 * An app the channel shows upright (portrait) on the car.
 */
public class PortAppInfo implements Serializable {
    private String app_package_name;

    public String getApp_package_name() {
        return app_package_name;
    }
}
