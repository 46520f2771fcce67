/*
 * Icon view that shows the map's car-follow state with drawables from the current map theme. While
 * locked to the car it shows a head-up or north-up icon depending on isForward, and otherwise a
 * location icon. onUpdateCarMode chooses between onCarLock and onCarUnLock, and taps reach the
 * registered OnActionListener through onSingleClick.
 */
package net.fennora.sytaren.navi.driver.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;

public class CarModeImageView extends AppCompatImageView {
    /**
     * Null until setActionListener is called. Taps are dropped while it is null, and passing null
     * detaches it again.
     */
    private OnActionListener actionListener;

    public CarModeImageView(@NonNull Context context) {
        this(context, null);
    }

    public CarModeImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarModeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (actionListener != null) {
                    actionListener.onCarModeClick();
                }
            }
        });
    }

    public void onCarLock(boolean isForward) {
        // The theme is read on every call, so the icon follows a map theme change the next time
        // the state is updated.
        Theme theme = ThemeManager.get().getMapTheme();
        if (isForward) {
            setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ic_map_head_up));
        } else {
            setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ic_map_north_up));
        }
    }

    public void onCarUnLock() {
        setImageDrawable(ThemeManager.get().getMapTheme().drawable(getContext(), R.drawable.theme_ic_map_location));
    }

    /**
     * Example: (true, false) shows the north-up icon, and (false, anything) shows the location
     * icon and ignores isForward.
     */
    public void onUpdateCarMode(boolean isCarMode, boolean isForward) {
        if (isCarMode) {
            onCarLock(isForward);
        } else {
            onCarUnLock();
        }
    }

    public void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface OnActionListener {
        void onCarModeClick();
    }
}
