/*
 * One slot of the room list. It is a text view that shows a room's name, or the room's id when the
 * name is empty, and reports taps with the room it holds. clear hides the slot and drops its
 * listener, and setRoom with a non-null room shows the slot again.
 */
package net.fennora.sytaren.navi.driver.view.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.im.bean.IRoomSnapshot;

public class MapImSettingRoomItemView extends TextView {
    private OnActionListener mActionListener;
    @Nullable private IRoomSnapshot room;

    public MapImSettingRoomItemView(@NonNull Context context) {
        this(context, null);
    }

    public MapImSettingRoomItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapImSettingRoomItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (mActionListener != null) {
                    // The room is null if none was ever set, and the listener receives it as it
                    // is.
                    mActionListener.onRoomItemClick(room);
                }
            }
        });
    }

    public void clear() {
        // INVISIBLE rather than GONE keeps the slot's space in the layout.
        setVisibility(INVISIBLE);
        setActionListener(null);
    }

    public void setActionListener(OnActionListener actionListener) {
        this.mActionListener = actionListener;
    }

    /**
     * A null room changes nothing: the view keeps its visibility, its text and its stored room.
     */
    public void setRoom(@Nullable IRoomSnapshot room) {
        if (room != null) {
            setText(TextUtils.isEmpty(room.getName()) ? room.getId() : room.getName());
            setVisibility(VISIBLE);
            this.room = room;
        }
    }

    public interface OnActionListener {
        void onRoomItemClick(IRoomSnapshot room);
    }
}
