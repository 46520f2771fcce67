package net.sytaren.engine.map;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.mirror.DialogContainer;
import net.fennora.sytaren.common.base.mirror.MirrorStandardDialog;

/**
 * The standard dialog through which the Baidu map module asks the user to confirm.
 */
public class BaiduStandardDialog extends MirrorStandardDialog {
    public BaiduStandardDialog(@NonNull DialogContainer container) {
        super(container);
    }
}
