package net.fennora.sytaren.common.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * The full-screen layer one virtual dialog is drawn in, laid over the host (the car screen's root
 * or the phone's page). Touches outside the dialog's content go to the dialog.
 */
public class VirtualDialogLayer extends FrameLayout {
    VirtualBaseDialog dialog;

    public VirtualDialogLayer(@NonNull Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#99000000"));
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && dialog != null) {
            dialog.onTouchOutside();
        }
        return true;
    }
}
