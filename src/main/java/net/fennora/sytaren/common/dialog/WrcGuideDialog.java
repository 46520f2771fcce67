package net.fennora.sytaren.common.dialog;

import androidx.annotation.NonNull;

import net.fennora.sytaren.bluetooth.bean.IDevice;
import net.fennora.sytaren.common.R;

/**
 * The first-connect guide of a steering-wheel remote; its button reports that the guide was read.
 */
public class WrcGuideDialog extends StandardDialog {

    public interface ActionListener {
        void onAction();
    }

    private IDevice.Type deviceType;
    private ActionListener guideListener;

    public WrcGuideDialog(@NonNull VirtualDialogLayer layer) {
        super(layer);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setTitle(deviceType == null ? "" : deviceType.name());
        setContent(R.string.core_b_wrc_guide);
    }

    public void setDeviceType(IDevice.Type type) {
        this.deviceType = type;
    }

    public void setActionListener(ActionListener listener) {
        this.guideListener = listener;
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        if (guideListener != null) {
            guideListener.onAction();
        }
    }
}
