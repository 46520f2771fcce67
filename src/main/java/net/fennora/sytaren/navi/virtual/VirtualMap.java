package net.fennora.sytaren.navi.virtual;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;

import net.fennora.sytaren.common.base.ImDispatcher;
import net.fennora.sytaren.im.bean.IRoom;

/**
 * The AMap map of the home's map content (MainMapContent): the map itself, the first touch told
 * to the action listener, and the talkie room the phone is in named over the map while joined.
 */
public class VirtualMap extends FrameLayout {

    /** The user acted on the map. */
    public interface ActionListener {
        void onAction();
    }

    @NonNull
    private final TextureMapView mapView;
    @NonNull
    private final TextView roomView;
    @Nullable
    private ActionListener actionListener;

    public VirtualMap(@NonNull Context context) {
        this(context, null);
    }

    public VirtualMap(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mapView = new TextureMapView(context);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        roomView = new TextView(context);
        roomView.setTextColor(0xFFFFFFFF);
        roomView.setBackgroundColor(0x991E2A38);
        roomView.setVisibility(GONE);
        addView(roomView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setActionListener(@Nullable ActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ActionListener listener = actionListener;
        if (ev.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onAction();
        }
        return super.dispatchTouchEvent(ev);
    }

    public void create(@Nullable Bundle savedState) {
        mapView.onCreate(savedState);
    }

    public AMap getMap() {
        return mapView.getMap();
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void destroy() {
        mapView.onDestroy();
    }

    /** Names the current talkie room over the map while joined; shows nothing when not in one. */
    public void joinRoom(boolean join) {
        IRoom room = join ? ImDispatcher.get().getCurrentRoom() : null;
        post(() -> {
            roomView.setText(room == null ? null : room.getName());
            roomView.setVisibility(room == null ? GONE : VISIBLE);
        });
    }
}
