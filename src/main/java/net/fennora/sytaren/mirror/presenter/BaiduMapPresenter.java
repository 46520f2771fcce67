package net.fennora.sytaren.mirror.presenter;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.baidumap.view.BaiduMapView;
import net.fennora.sytaren.mapengine.MapEngineController;
import net.fennora.sytaren.utils.L;

/**
 * The Baidu map of the phone's home: one BaiduMapView, made the first time it shows, in the home's
 * container. The listener hears when the map shows or hides, so the navigation bar follows it.
 */
public class BaiduMapPresenter {
    public static final String TAG = "BaiduMapPresenter";

    @NonNull
    private final FrameLayout container;
    @Nullable
    private BaiduMapView mapView;
    @Nullable
    private OnBaiduMapListener listener;

    public BaiduMapPresenter(@NonNull FrameLayout container) {
        this.container = container;
        container.setVisibility(View.GONE);
    }

    public void setOnBaiduMapListener(@Nullable OnBaiduMapListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the map (made now if needed) and makes Baidu the current map; true once it shows.
     */
    public boolean showBaiduMapView() {
        if (mapView == null) {
            mapView = new BaiduMapView(container.getContext());
            container.addView(mapView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        MapEngineController.get().admitCurrentMap(MapEngineController.MAP_TYPE_BD);
        return showBaiduMapContainer();
    }

    /**
     * Shows the container again when it holds a map; false when there is none to show.
     */
    public boolean showBaiduMapContainer() {
        if (mapView == null) {
            return false;
        }
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
            mapView.onResume();
            notifyVisibility(View.VISIBLE);
        }
        return true;
    }

    /** Hides the map and pauses it; the navigation bar is told. */
    public void hideBaiduMapView() {
        if (container.getVisibility() == View.VISIBLE) {
            container.setVisibility(View.GONE);
            if (mapView != null) {
                mapView.onPause();
            }
            notifyVisibility(View.GONE);
        }
    }

    /** Takes the map out of sight only; whoever shows the next page tells the navigation bar. */
    public void showGoneBaiduMapView() {
        container.setVisibility(View.GONE);
    }

    public boolean isBaiduMapVisibility() {
        return mapView != null && container.getVisibility() == View.VISIBLE;
    }

    /** The map's own pages (search, route, navigation) go back first. */
    public boolean onBackPressed() {
        return isBaiduMapVisibility() && mapView.onBackPressed();
    }

    public void onPXCConnectStateChange(boolean isPXCConnected) {
        L.d(TAG, "onPXCConnectStateChange " + isPXCConnected + ", map shown: " + isBaiduMapVisibility());
    }

    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
            container.removeView(mapView);
            mapView = null;
        }
        listener = null;
    }

    private void notifyVisibility(int visibility) {
        if (listener != null) {
            listener.onChangeMapVisibility(visibility);
        }
    }

    public interface OnBaiduMapListener {
        void onChangeMapVisibility(int visibility);
    }
}
