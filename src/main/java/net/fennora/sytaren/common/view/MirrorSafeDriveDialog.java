package net.fennora.sytaren.common.view;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.mirror.DialogContainer;
import net.fennora.sytaren.common.base.mirror.MirrorCheckedDialog;

/**
 * The safe-driving reminder on the car (SafeDriverDialogShower fills it in). It is its own type so
 * that the car screen can tell it apart: a voice command closing dialogs leaves this one up.
 */
public class MirrorSafeDriveDialog extends MirrorCheckedDialog {

    public MirrorSafeDriveDialog(@NonNull DialogContainer container) {
        super(container);
    }
}
