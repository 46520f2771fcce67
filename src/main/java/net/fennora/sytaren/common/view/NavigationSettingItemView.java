package net.fennora.sytaren.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * A route-preference switch of the navigation settings; a tap tells the listener the new state.
 * Setting the state from code does not.
 */
public class NavigationSettingItemView extends AppCompatCheckBox {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean isChecked);
    }

    private OnCheckedChangeListener listener;

    public NavigationSettingItemView(Context context) {
        this(context, null);
    }

    public NavigationSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onCheckedChanged(this, isChecked());
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}
