package net.sytaren.baidumap.view;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.bridge.BMapBridge;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.L;
import net.sytaren.baidumap.base.BaseFloatChildView;
import net.sytaren.baidumap.event.ListenerImp;
import net.sytaren.baidumap.inter.BaiduViewChangeListener;
import net.sytaren.baidumap.inter.BdGetLocationCallBack;
import net.sytaren.baidumap.utils.BdFlowManager;
import net.sytaren.baidumap.utils.BdLocationManager;
import net.sytaren.baidumap.utils.BdSearchManager;
import net.sytaren.baidumap.view.mirror.MirrorSearchView;

/**
 * The Baidu map of one screen (phone 1, moto 2, car 4, group 8, split 16): the map, which follows
 * the own position until the user moves it, and a stack of pages floating over it (search, results
 * picked by speech). Listeners hear which page is on top.
 */
public class SytarenMapView extends FrameLayout {
    private static final String TAG = "SytarenMapView";
    /** Car heading modes of setCarHead (2: the car's heading up). */
    public static final int CAR_HEAD_NORTH = 1;
    public static final int CAR_HEAD_3D = 3;
    private static final float OVERLOOK_3D = -45f;

    private final MapView mapView;
    private final FrameLayout floatContainer;
    private final List<BaseFloatChildView> floatViews = new ArrayList<>();
    private final ListenerImp<BaiduViewChangeListener> viewChangeListeners = new ListenerImp<>();
    /** The map's day or night style follows the map theme. */
    private final OnThemeChangedListener themeListener = theme ->
            getMap().setMapType(theme.isMapNight() ? BaiduMap.MAP_TYPE_NIGHT : BaiduMap.MAP_TYPE_NORMAL);
    private final BdGetLocationCallBack locationCallBack = (latitude, longitude, cityCode) -> onLocation(latitude, longitude);
    private final BdSearchManager.OnBackCarPositionListener backCarPositionListener = new BdSearchManager.OnBackCarPositionListener() {
        @Override
        public int getMapType() {
            return mapType;
        }

        @Override
        public void onBackCarPosition() {
            popReserveFollow();
            resetLocation();
        }
    };
    /** A page action of the map (BdFlowManager) opens its page on the map shown now. */
    private final BdFlowManager.OnShowPageListener showPageListener =
            action -> onClickSearchItem(action, action == BdFlowManager.ACTION_HOME || action == BdFlowManager.ACTION_COMPANY);
    private int mapType;
    private boolean following = true;
    private int carHead = CAR_HEAD_NORTH;
    @Nullable
    private String statusJson;

    public SytarenMapView(@NonNull Context context) {
        super(context);
        mapView = new MapView(context);
        addView(mapView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        floatContainer = new FrameLayout(context);
        addView(floatContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public BaiduMap getMap() {
        return mapView.getMap();
    }

    /**
     * Starts the map of the given screen type: at the status set by setMapStatusJson when there is
     * one, else following the own position. The registered map listeners hear it loaded.
     */
    public void createMap(int type) {
        long start = System.currentTimeMillis();
        mapType = type;
        BaiduMap map = getMap();
        ThemeManager.get().addMapThemeChangeListener(themeListener);
        map.setMyLocationEnabled(true);
        MapStatus saved = parseStatus(statusJson);
        following = saved == null;
        if (saved != null) {
            map.setMapStatus(MapStatusUpdateFactory.newMapStatus(saved));
        }
        applyLocationMode();
        Location last = BdLocationManager.get().getLastLocation();
        if (last != null) {
            onLocation(last.getLatitude(), last.getLongitude());
        }
        BdLocationManager.get().addCallbackListener(locationCallBack);
        BdSearchManager.get().registerBackCarPositionListener(backCarPositionListener);
        L.d(TAG, "createMap type=" + type + " following=" + following);
        BMapBridge.get().notifyMapLoaded(type, System.currentTimeMillis() - start);
    }

    public void showScaleControl(boolean show) {
        mapView.showScaleControl(show);
    }

    public void addViewChangeListener(BaiduViewChangeListener listener) {
        viewChangeListeners.register(listener);
    }

    public void removeViewChangeListener(BaiduViewChangeListener listener) {
        viewChangeListeners.unregister(listener);
    }

    public void onStart() {
        L.d(TAG, "onStart");
    }

    public void onResume() {
        mapView.onResume();
        BdFlowManager.get().registerShowPageListener(showPageListener);
    }

    public void onPause() {
        mapView.onPause();
        BdFlowManager.get().unregisterShowPageListener(showPageListener);
    }

    public void onStop() {
        L.d(TAG, "onStop");
    }

    public void onDestroy() {
        BdLocationManager.get().removeCallbackListener(locationCallBack);
        BdSearchManager.get().unregisterBackCarPositionListener(backCarPositionListener);
        BdFlowManager.get().unregisterShowPageListener(showPageListener);
        ThemeManager.get().removeMapThemeChangeListener(themeListener);
        while (!floatViews.isEmpty()) {
            popFloatView(floatViews.get(floatViews.size() - 1));
        }
        mapView.onDestroy();
    }

    /** Back to the own position, followed again. */
    public void resetLocation() {
        following = true;
        applyLocationMode();
        Location last = BdLocationManager.get().getLastLocation();
        if (last != null) {
            onLocation(last.getLatitude(), last.getLongitude());
        }
    }

    /** Closes every floating page; the map keeps whether it follows the position. */
    public void popReserveFollow() {
        while (!floatViews.isEmpty()) {
            popFloatView(floatViews.get(floatViews.size() - 1));
        }
    }

    /** The navigation terms were refused: the pages that led to a route close. */
    public void onRefuseProtocol() {
        popReserveFollow();
    }

    public void zoomIn() {
        getMap().animateMapStatus(MapStatusUpdateFactory.zoomIn());
    }

    public void zoomOut() {
        getMap().animateMapStatus(MapStatusUpdateFactory.zoomOut());
    }

    public boolean isMapOnMax() {
        return getMap().getMapStatus().zoom >= getMap().getMaxZoomLevel();
    }

    public boolean isMapOnMin() {
        return getMap().getMapStatus().zoom <= getMap().getMinZoomLevel();
    }

    /** Opens the search page of this screen: the car's on car and split maps, the phone's elsewhere. */
    public void onClickSearchButton() {
        pushFloatView(isCarScreen() ? new MirrorSearchView(this) : new SearchSpeechView(this));
    }

    /**
     * Opens the search page at one of its entries (0 home, 1 company, 3 search, 4 favourites,
     * 5 history); forHomeCompanyAdd: the place picked there becomes the home or company address.
     */
    public void onClickSearchItem(int jumpPage, boolean forHomeCompanyAdd) {
        // The car lists the places of its history and favourites without a keyword box.
        SearchSpeechView page = !isCarScreen() ? new SearchSpeechView(this)
                : jumpPage == 4 || jumpPage == 5 ? new MirrorCarSearchSpeechView(this) : new MirrorSearchView(this);
        page.setEntry(jumpPage, forHomeCompanyAdd);
        pushFloatView(page);
    }

    public void setSplitMirror(boolean isLand) {
        L.d(TAG, "setSplitMirror land=" + isLand);
        // The split screen shows the map beside other cards: its own position sits in the middle.
        getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder(getMap().getMapStatus())
                .targetScreen(new Point(getWidth() / 2, getHeight() / 2)).build()));
    }

    public void onTraffic(boolean isOpen) {
        getMap().setTrafficEnabled(isOpen);
    }

    /** 1 north up, 2 car heading up, 3 car heading up seen in 3D. */
    public void setCarHead(int carVisual) {
        carHead = carVisual;
        getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder(getMap().getMapStatus())
                .overlook(carVisual == CAR_HEAD_3D ? OVERLOOK_3D : 0f)
                .rotate(carVisual == CAR_HEAD_NORTH ? 0f : getMap().getMapStatus().rotate).build()));
        applyLocationMode();
    }

    /** Closes the top floating page; false when only the map shows. */
    public boolean onBackPressed() {
        if (floatViews.isEmpty()) {
            return false;
        }
        BaseFloatChildView top = floatViews.get(floatViews.size() - 1);
        if (!top.onBackPressed()) {
            popFloatView(top);
        }
        return true;
    }

    /** The status the next createMap opens at; empty or null: follow the position. */
    public void setMapStatusJson(String json) {
        statusJson = json;
    }

    public String getMapStatusJson() {
        MapStatus status = getMap().getMapStatus();
        JSONObject o = new JSONObject();
        try {
            if (status.target != null) {
                o.put("lat", status.target.latitude);
                o.put("lng", status.target.longitude);
            }
            o.put("zoom", status.zoom);
            o.put("rotate", status.rotate);
            o.put("overlook", status.overlook);
        } catch (JSONException e) {
            L.e(TAG, "getMapStatusJson " + e);
        }
        return o.toString();
    }

    public boolean isMapFollowing() {
        return following;
    }

    /** Moves the map to a place (a picked search result): it stops following the position. */
    public void showPlace(double latitude, double longitude) {
        following = false;
        applyLocationMode();
        getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
    }

    public void pushFloatView(BaseFloatChildView view) {
        floatViews.add(view);
        floatContainer.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.onShow();
        notifyTopChanged();
    }

    public void popFloatView(BaseFloatChildView view) {
        if (floatViews.remove(view)) {
            floatContainer.removeView(view);
            view.onClose();
            notifyTopChanged();
        }
    }

    @Nullable
    public BaseFloatChildView getTopView() {
        return floatViews.isEmpty() ? null : floatViews.get(floatViews.size() - 1);
    }

    private void notifyTopChanged() {
        BaseFloatChildView top = getTopView();
        viewChangeListeners.notifyAll(l -> l.onTopViewChanged(top));
    }

    private boolean isCarScreen() {
        return mapType == 4 || mapType == 16;
    }

    private void applyLocationMode() {
        MyLocationConfiguration.LocationMode mode = !following ? MyLocationConfiguration.LocationMode.NORMAL
                : carHead == CAR_HEAD_NORTH ? MyLocationConfiguration.LocationMode.FOLLOWING
                : MyLocationConfiguration.LocationMode.COMPASS;
        getMap().setMyLocationConfiguration(new MyLocationConfiguration(mode, true));
    }

    private void onLocation(double latitude, double longitude) {
        Location last = BdLocationManager.get().getLastLocation();
        float bearing = last != null ? last.getBearing() : 0f;
        getMap().setMyLocationData(new MyLocationData.Builder().latitude(latitude).longitude(longitude).direction(bearing).build());
    }

    @Nullable
    private static MapStatus parseStatus(@Nullable String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            MapStatus.Builder b = new MapStatus.Builder()
                    .zoom((float) o.optDouble("zoom", 15))
                    .rotate((float) o.optDouble("rotate", 0))
                    .overlook((float) o.optDouble("overlook", 0));
            if (o.has("lat") && o.has("lng")) {
                b.target(new LatLng(o.getDouble("lat"), o.getDouble("lng")));
            }
            return b.build();
        } catch (JSONException e) {
            L.e(TAG, "bad map status " + json);
            return null;
        }
    }
}
