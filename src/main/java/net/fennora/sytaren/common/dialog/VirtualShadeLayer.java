package net.fennora.sytaren.common.dialog;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * The layer a virtual shade (a panel at an edge of the screen) is drawn in.
 */
public class VirtualShadeLayer extends FrameLayout {
    public VirtualShadeLayer(@NonNull Context context) {
        super(context);
        setClickable(true);
    }
}
