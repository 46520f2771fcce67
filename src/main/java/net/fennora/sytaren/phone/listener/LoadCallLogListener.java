package net.fennora.sytaren.phone.listener;

import net.fennora.sytaren.phone.model.CallLogUnit;

import java.util.List;

public interface LoadCallLogListener {
    /** The newest entry, as soon as it is read. */
    void loadFirstCallLog(CallLogUnit callLog);

    void loadCallLogSuccess(List<CallLogUnit> list);

    void loadCallLogFail();
}
