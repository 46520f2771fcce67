package net.fennora.sytaren.bluetooth.bean;

import androidx.annotation.NonNull;

/** A steering-wheel remote: the WRC view of an IDevice that BleDispatcher hands to its listeners. */
public class IWrcDevice extends IDevice {

    public IWrcDevice(@NonNull IDevice device) {
        super(device);
    }
}
