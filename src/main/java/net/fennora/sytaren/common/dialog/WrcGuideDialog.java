package net.fennora.sytaren.common.dialog;

import androidx.annotation.NonNull;

import net.fennora.sytaren.bluetooth.bean.IDevice;
import net.fennora.sytaren.common.R;

/**
 * The first-connect guide of a steering-wheel remote; its button reports (StandardDialog's confirm
 * listener) that the guide was read.
 */
public class WrcGuideDialog extends StandardDialog {

    private IDevice.Type deviceType;

    public WrcGuideDialog(@NonNull VirtualDialogLayer layer) {
        super(layer);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setTitle(deviceType == null ? "" : deviceType.name());
        setContent(R.string.core_wrc_guide);
    }

    public void setDeviceType(IDevice.Type type) {
        this.deviceType = type;
    }
}
