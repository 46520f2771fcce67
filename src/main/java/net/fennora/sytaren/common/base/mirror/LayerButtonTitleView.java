package net.fennora.sytaren.common.base.mirror;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A title bar with two text buttons on the right.
 */
public class LayerButtonTitleView extends LayerStandardTitleView {

    private final TextView vButton;
    private final TextView vButton2;

    public LayerButtonTitleView(@NonNull Context context) {
        this(context, null);
    }

    public LayerButtonTitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        vButton = new TextView(context);
        vButton2 = new TextView(context);
        addView(vButton);
        addView(vButton2);
    }

    public void setButtonVisibility(int visibility) {
        vButton.setVisibility(visibility);
    }

    public void setButton2Visibility(int visibility) {
        vButton2.setVisibility(visibility);
    }

    public void setButton2Background(Drawable background) {
        vButton2.setBackground(background);
    }

    public void setButton2TextColor(int color) {
        vButton2.setTextColor(color);
    }

    public void setOnButton2ClickListener(@Nullable android.view.View.OnClickListener listener) {
        vButton2.setOnClickListener(listener);
    }
}
