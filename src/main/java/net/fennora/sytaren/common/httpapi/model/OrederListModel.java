package net.fennora.sytaren.common.httpapi.model;

import java.io.Serializable;

/**
 * One order of the PSN order list.
 */
public class OrederListModel implements Serializable {
    public String order_no;
    public String function_code;

    @Override
    public String toString() {
        return "OrederListModel{order_no=" + order_no + ", function_code=" + function_code + "}";
    }
}
