package net.fennora.sytaren.common.base.mirror;

import androidx.annotation.NonNull;

/**
 * The standard question dialog shown while the phone mirror floats over the car screen.
 */
public class MirrorFloatMirrorStandardDialog extends MirrorStandardDialog {

    public MirrorFloatMirrorStandardDialog(@NonNull DialogContainer container) {
        super(container);
    }
}
