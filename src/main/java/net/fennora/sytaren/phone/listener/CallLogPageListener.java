package net.fennora.sytaren.phone.listener;

import net.fennora.sytaren.phone.model.CallLogUnit;

import java.util.List;

/**
 * Told when the call-log page has its entries.
 */
public interface CallLogPageListener {
    void initComplete(List<CallLogUnit> list);
}
