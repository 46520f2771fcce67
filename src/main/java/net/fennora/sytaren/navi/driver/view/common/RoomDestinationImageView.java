/*
 * An ImageView that forwards taps to an optional listener and swaps its drawable between a light
 * and a night icon when the map mode changes.
 */
package net.fennora.sytaren.navi.driver.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.navi.R;

public class RoomDestinationImageView extends ImageView {

    /**
     * Stays null until setActionListener is called, and taps that arrive while it is null are
     * ignored.
     */
    public OnActionListener actionListener;

    public RoomDestinationImageView(Context context) {
        super(context);
        init(context);
    }

    public RoomDestinationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoomDestinationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Every constructor calls this after super(). The clickListener field initializer has already
     * run by then, so the listener attached here is not null.
     */
    public final void init(Context context) {
        this.setOnClickListener(clickListener);
    }

    public @Nullable
    OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (null != actionListener) {
                actionListener.onRoomDestinationClick();
            }
        }
    };

    public void onMapModeToLight() {
        setImageResource(R.drawable.general_icon_light_room_destination);
    }

    public void onMapModeToNight() {
        setImageResource(R.drawable.general_icon_night_room_destination);
    }

    /**
     * Implemented by the host to react to a tap on the icon.
     */
    public interface OnActionListener{

        void onRoomDestinationClick();
    }
}
