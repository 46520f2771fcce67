package net.sytaren.baidumap.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;

import net.fennora.sytaren.bridge.BMapBridge;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.L;
import net.sytaren.baidumap.SytarenBaiduMapSdk;

/**
 * The phone's Baidu navigation page: the guidance map and a panel with the destination and the
 * road driven, beside the map in landscape and above it in portrait. Back on a planned route that
 * is not yet driven leaves the route planning.
 */
public class SytarenNaviLayout extends FrameLayout {
    private static final String TAG = "SytarenNaviLayout";
    /** The zoom of the whole route's view. */
    static final float FULL_VIEW_ZOOM = 10f;

    protected final MapView mapView;
    protected final TextView guideView;
    private boolean land;
    private boolean realNavi = true;

    public SytarenNaviLayout(@NonNull Activity activity) {
        this((Context) activity);
    }

    protected SytarenNaviLayout(@NonNull Context context) {
        super(context);
        mapView = new MapView(context);
        mapView.getMap().setMapType(ThemeManager.get().getMapTheme().isMapNight() ? BaiduMap.MAP_TYPE_NIGHT : BaiduMap.MAP_TYPE_NORMAL);
        mapView.getMap().setTrafficEnabled(true);
        guideView = new TextView(context);
        onAttachMap();
        addView(guideView, guideParams());
    }

    public BaiduMap getMap() {
        return mapView.getMap();
    }

    /** Puts the guidance map back into this page when it was taken out of it. */
    public void onAttachMap() {
        if (mapView.getParent() == null) {
            addView(mapView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** isLand: the panel goes beside the map; realNavi false: the route is driven by emulation. */
    public void setNaviConfig(Context context, boolean isLand, boolean realNavi) {
        L.d(TAG, "setNaviConfig land=" + isLand + " real=" + realNavi);
        this.land = isLand;
        this.realNavi = realNavi;
        guideView.setLayoutParams(guideParams());
        updateGuide();
    }

    public boolean isRealNavi() {
        return realNavi;
    }

    /** The page's orientation changed: 2 landscape, else portrait. */
    public void updateParams(int type) {
        setNaviConfig(getContext(), type == 2, realNavi);
    }

    public void onStart() {
        updateGuide();
    }

    public void onResume() {
        mapView.onResume();
        updateGuide();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onStop() {
        L.d(TAG, "onStop");
    }

    public void onDestroy() {
        mapView.onDestroy();
        removeAllViews();
    }

    public void zoomInMap() {
        getMap().animateMapStatus(MapStatusUpdateFactory.zoomIn());
    }

    public void zoomOutMap() {
        getMap().animateMapStatus(MapStatusUpdateFactory.zoomOut());
    }

    /** Shows the whole route (false: stays as it is). */
    public void fullView(boolean full) {
        if (full) {
            getMap().animateMapStatus(MapStatusUpdateFactory.zoomTo(FULL_VIEW_ZOOM));
        }
    }

    public void onExitRoutePlan() {
        SytarenBaiduMapSdk.get().onExitRoutePlan();
    }

    public boolean getRoadCondition() {
        return getMap().isTrafficEnabled();
    }

    public void setRoadCondition(boolean open) {
        getMap().setTrafficEnabled(open);
    }

    /** The destination of the route and the road driven now. */
    protected void updateGuide() {
        StringBuilder text = new StringBuilder();
        BMapBridge.RoutePlanInfo plan = BMapBridge.get().getRoutePlanInfo();
        if (plan != null && plan.endNode != null) {
            text.append(plan.endNode.name);
        }
        BMapBridge.NavigationInfo info = BMapBridge.get().getNavigationInfo();
        if (info != null && !info.getCurrentRoad().isEmpty()) {
            text.append(text.length() > 0 ? "\n" : "").append(info.getCurrentRoad());
        }
        if (!realNavi) {
            text.append(text.length() > 0 ? "\n" : "").append("模拟导航");
        }
        guideView.setText(text);
    }

    private LayoutParams guideParams() {
        return land ? new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START)
                : new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
    }
}
