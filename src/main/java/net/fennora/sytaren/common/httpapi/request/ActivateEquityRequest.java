package net.fennora.sytaren.common.httpapi.request;

import net.fennora.sytaren.common.httpapi.model.ActivateEquityModel;

/**
 * A PSN device-function request: activate or look up the functions of a device.
 */
public class ActivateEquityRequest extends BaseRequest {
    private String action;
    private ActivateEquityModel data;

    public void setAction(String action) {
        this.action = action;
    }

    public void setActivateEquityMode(ActivateEquityModel data) {
        this.data = data;
    }
}
