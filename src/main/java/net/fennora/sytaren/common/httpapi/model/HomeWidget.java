package net.fennora.sytaren.common.httpapi.model;

import java.io.Serializable;

/**
 * A card the channel puts on the car's home screen, by its component code.
 */
public class HomeWidget implements Serializable {
    private String component_code;

    public String getComponent_code() {
        return component_code;
    }
}
