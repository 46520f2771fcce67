package net.fennora.sytaren.common.httpapi.model;

import java.io.Serializable;

/**
 * One purchase to record: its order and the function it bought.
 */
public class RecordOrderModel implements Serializable {
    public String order_no;
    public String function_code;
}
