package net.fennora.sytaren.common.httpapi.request;

import net.fennora.sytaren.common.httpapi.model.CreateRecordModel;

/**
 * A PSN purchase-record request.
 */
public class RecordOrderRequest extends BaseRequest {
    private String action_name;
    private CreateRecordModel data;

    public void setAction_name(String action_name) {
        this.action_name = action_name;
    }

    public void setCreateRecordModel(CreateRecordModel data) {
        this.data = data;
    }
}
