package net.fennora.sytaren.common.base.mirror;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The title bar of a web page: back (a step back in the page) and a close button that leaves it.
 */
public class LayerWebViewTitleView extends LayerStandardTitleView {

    private final TextView vClose;
    @Nullable
    private OnTitleActionClickListener closeListener;

    public LayerWebViewTitleView(@NonNull Context context) {
        this(context, null);
    }

    public LayerWebViewTitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        vClose = new TextView(context);
        vClose.setText("X");
        vClose.setVisibility(GONE);
        vClose.setOnClickListener(v -> {
            if (closeListener != null) {
                closeListener.onActionClick(v);
            }
        });
        addView(vClose, 1);
    }

    public void setCloseVisibility(int visibility) {
        vClose.setVisibility(visibility);
    }

    public void setOnTitleCloseClickListener(@Nullable OnTitleActionClickListener listener) {
        closeListener = listener;
    }

    public void setCloseVisibility(boolean visible) {
        setCloseVisibility(visible ? VISIBLE : GONE);
    }
}
