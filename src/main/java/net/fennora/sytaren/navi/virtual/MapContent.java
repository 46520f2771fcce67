package net.fennora.sytaren.navi.virtual;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;

import java.util.Map;

import net.fennora.sytaren.navi.layer.MirrorMapView;
import net.fennora.sytaren.navi.location.LocationProviderProxy;
import net.fennora.sytaren.navi.model.LocationInfo;
import net.fennora.sytaren.theme.Theme;

/**
 * The car's map-only screen without navigation: the AMap map, in the night style with a night map
 * theme, following the car's location until the driver moves the map.
 */
public class MapContent implements IMapContent {

    public static final String KEY_FOLLOW = "follow";

    @NonNull
    protected final IMapParent parent;
    @NonNull
    protected final MirrorMapView mapView;
    protected boolean night;
    /** The map follows the car's location; a touch on the map ends that. */
    protected boolean following = true;

    public MapContent(@NonNull IMapParent parent, boolean night) {
        this.parent = parent;
        this.night = night;
        mapView = new MirrorMapView(parent.context());
    }

    @NonNull
    @Override
    public View rootView() {
        return mapView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedState) {
        mapView.onCreate(savedState);
        AMap aMap = mapView.getAMap();
        if (aMap != null) {
            aMap.setOnMapTouchListener(this::onMapTouch);
        }
        applyMapStyle();
    }

    private void onMapTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            following = false;
        }
    }

    @Override
    public void onResume() {
        mapView.onResume();
        onLocationSuccess();
    }

    @Override
    public void onDestroy() {
        mapView.onPause();
        mapView.onDestroy();
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        night = theme.isMapNight();
        applyMapStyle();
    }

    protected void applyMapStyle() {
        AMap aMap = mapView.getAMap();
        if (aMap != null) {
            aMap.setMapType(night ? AMap.MAP_TYPE_NIGHT : AMap.MAP_TYPE_NAVI);
        }
    }

    /** While following, the map moves to the car's location. */
    @Override
    public void onLocationSuccess() {
        AMap aMap = mapView.getAMap();
        LocationInfo location = LocationProviderProxy.get().getCurrentLocation();
        if (!following || aMap == null || location == null || location.code != LocationInfo.CODE_SUCCESS) {
            return;
        }
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.latitude, location.longitude)));
    }

    /** Whether the map follows the car, under KEY_FOLLOW. */
    public void getTopFollowState(@NonNull Map<String, Boolean> topFollowState) {
        topFollowState.put(KEY_FOLLOW, following);
    }
}
