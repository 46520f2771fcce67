package net.fennora.sytaren.system.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Shows a block of debug text, scrollable and selectable.
 */
public class EcSimpleDebugDialog extends Dialog {
    private final TextView mText;

    public EcSimpleDebugDialog(@NonNull Context context, View anchor) {
        super(context);
        ScrollView scrollView = new ScrollView(context);
        mText = new TextView(context);
        mText.setTextIsSelectable(true);
        scrollView.addView(mText);
        setContentView(scrollView);
    }

    public void setText(String text) {
        mText.setText(text);
    }
}
