package net.fennora.sytaren.common.dialog;

import androidx.annotation.NonNull;

/**
 * A standard dialog that shows no title, whatever is set.
 */
public class StandardNoTitleDialog extends StandardDialog {
    public StandardNoTitleDialog(@NonNull VirtualDialogLayer layer) {
        super(layer);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(null);
    }
}
