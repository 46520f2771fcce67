package net.fennora.sytaren.common.base.mirror;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A title bar with a text button on the right; its word is the layout's android:text.
 */
public class LayerTextTitleView extends LayerStandardTitleView {

    private final TextView vText;
    @Nullable
    private OnTitleActionClickListener textListener;

    public LayerTextTitleView(@NonNull Context context) {
        this(context, null);
    }

    public LayerTextTitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        vText = new TextView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        vText.setText(a.getText(0));
        a.recycle();
        vText.setOnClickListener(v -> {
            if (textListener != null && v.isEnabled()) {
                textListener.onActionClick(v);
            }
        });
        addView(vText);
    }

    public void setTextEnable(boolean enabled) {
        vText.setEnabled(enabled);
        vText.setAlpha(enabled ? 1f : 0.4f);
    }

    public void setOnTextClickListener(@Nullable OnTitleActionClickListener listener) {
        textListener = listener;
    }
}
