package net.fennora.sytaren.system.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * The help text of a TPMS page, shown over the page until touched outside.
 */
public class TPMSHelpPopupWindow extends PopupWindow {

    public interface OnActionListener {
        void onDismiss();
    }

    public TPMSHelpPopupWindow(@NonNull Context context) {
        super(new TextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        getContentView().setPadding(32, 32, 32, 32);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
    }

    public void show(@NonNull View parent, @StringRes int text, @Nullable OnActionListener listener) {
        ((TextView) getContentView()).setText(text);
        setOnDismissListener(() -> {
            if (listener != null) listener.onDismiss();
        });
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
