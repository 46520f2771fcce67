package net.fennora.sytaren.common.httpapi.model;

import java.io.Serializable;
import java.util.List;

/**
 * The purchases recorded for a device.
 */
public class CreateRecordModel implements Serializable {
    public String device_id;
    public List<RecordOrderModel> purchase_list;
}
