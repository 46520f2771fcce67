package net.fennora.sytaren.navi.layer;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;

import net.fennora.sytaren.navi.location.LocationProviderProxy;
import net.fennora.sytaren.navi.model.LocationInfo;

/**
 * The AMap map under the drivers of a car-screen map page. The map object comes from the map
 * view; the drivers draw their markers on it once it has loaded.
 */
public class MirrorMapView extends FrameLayout implements AMap.OnMapLoadedListener {
    @NonNull
    public final TextureMapView textureMapView;
    public boolean mapLoaded;

    public MirrorMapView(@NonNull Context context) {
        super(context);
        textureMapView = new TextureMapView(context);
        addView(textureMapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onCreate(@Nullable Bundle bundle) {
        textureMapView.onCreate(bundle);
        AMap aMap = getAMap();
        if (aMap != null) {
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.addOnMapLoadedListener(this);
        }
    }

    @Nullable
    public AMap getAMap() {
        return textureMapView.getMap();
    }

    @Override
    public void onMapLoaded() {
        mapLoaded = true;
    }

    public boolean isMapLoaded() {
        return mapLoaded;
    }

    public void zoomIn() {
        AMap aMap = getAMap();
        if (aMap != null) {
            aMap.animateCamera(CameraUpdateFactory.zoomIn());
        }
    }

    public void zoomOut() {
        AMap aMap = getAMap();
        if (aMap != null) {
            aMap.animateCamera(CameraUpdateFactory.zoomOut());
        }
    }

    /** The position of the last fix, where a route from here starts; null before the first fix. */
    @Nullable
    public LatLng getCurrentCoord() {
        LocationInfo here = LocationProviderProxy.get().getCurrentLocation();
        return here == null ? null : here.point;
    }

    public void onResume() {
        textureMapView.onResume();
    }

    public void onPause() {
        textureMapView.onPause();
    }

    public void onDestroy() {
        mapLoaded = false;
        textureMapView.onDestroy();
    }
}
