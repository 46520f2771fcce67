package net.fennora.sytaren.common.base.mirror;

import androidx.annotation.NonNull;

/**
 * A MirrorDialog of the car link itself (OTA transfer, download complete...).
 */
public abstract class EcMirrorDialog extends MirrorDialog {

    public EcMirrorDialog(@NonNull DialogContainer container) {
        super(container);
    }
}
