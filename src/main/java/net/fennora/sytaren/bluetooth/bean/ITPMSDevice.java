package net.fennora.sytaren.bluetooth.bean;

import androidx.annotation.NonNull;

/** The tyre-pressure box with its four tyres. */
public class ITPMSDevice extends IDevice {

    public ITyre leftFront = new ITyre(ITyre.LEFT_FRONT);
    public ITyre rightFront = new ITyre(ITyre.RIGHT_FRONT);
    public ITyre leftBehind = new ITyre(ITyre.LEFT_BEHIND);
    public ITyre rightBehind = new ITyre(ITyre.RIGHT_BEHIND);

    public ITPMSDevice(@NonNull IDevice device) {
        super(device);
    }
}
