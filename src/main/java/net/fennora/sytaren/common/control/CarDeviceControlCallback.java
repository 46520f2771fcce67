/*
 * Listener for device events passed on by the manager: a reply to a set or control command, and an
 * unprompted value change from the car.
 */
package net.fennora.sytaren.common.control;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.fennora.sytaren.common.control.bean.Property;
import net.fennora.sytaren.common.control.bean.RespMessage;

public abstract class CarDeviceControlCallback {

    /**
     * The default does nothing, so subclasses only have to implement the notification method.
     */
    public void onInvokeActionResp(@NonNull CarDevice carDevice, @NonNull Property property,
                                   @NonNull RespMessage respMessage) {}

    public abstract void onInvokeActionNotify(@NonNull CarDevice carDevice,
                                 @NonNull Property property,
                                 @Nullable List<Object> values);
}
