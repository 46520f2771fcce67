package net.fennora.sytaren.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;

import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.navi.driver.BaseMapDriver;
import net.fennora.sytaren.navi.driver.ClickSelectDriver;
import net.fennora.sytaren.navi.driver.bean.DriverData;
import net.fennora.sytaren.navi.driver.bean.RouteSelectDriverData;
import net.fennora.sytaren.navi.helper.ImHelper;
import net.fennora.sytaren.navi.layer.AMapLayer;
import net.fennora.sytaren.navi.layer.driver.MirrorRouteDriver;

/**
 * The phone's map with one driver (mode) on it at a time. replaceDriver takes the mode number:
 * 2 picks a point (ClickSelectDriver); the search (3) and the route choice (5) open the map page
 * (AMapLayer) searching, or routing from the data's start to its end; any other number leaves the
 * map alone.
 */
public class NewMapView extends FrameLayout {
    public static final int TYPE_CLICK_SELECT = 2;
    public static final int TYPE_SEARCH = 3;
    public static final int TYPE_ROUTE_SELECT = 5;

    @NonNull
    private final TextureMapView mapView;
    private final ImHelper imHelper = new ImHelper();
    @Nullable
    private BaseMapDriver driver;

    public NewMapView(@NonNull Context context) {
        this(context, null);
    }

    public NewMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mapView = new TextureMapView(context);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mapView.onCreate(null);
    }

    public AMap getMap() {
        return mapView.getMap();
    }

    public void moveToPoint(@NonNull LatLng point) {
        getMap().moveCamera(CameraUpdateFactory.newLatLng(point));
    }

    public void moveToPoint(@NonNull LatLng point, int zoom) {
        getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(point, zoom));
    }

    public void zoomIn() {
        getMap().animateCamera(CameraUpdateFactory.zoomIn());
    }

    public void zoomOut() {
        getMap().animateCamera(CameraUpdateFactory.zoomOut());
    }

    public void setTrafficEnabled(boolean enabled) {
        getMap().setTrafficEnabled(enabled);
        if (driver != null) {
            driver.onTrafficEnabled(enabled);
        }
    }

    @NonNull
    public ImHelper getImHelper() {
        return imHelper;
    }

    @Nullable
    public BaseMapDriver getDriver() {
        return driver;
    }

    public void replaceDriver(int type, @NonNull DriverData data) {
        if (driver != null) {
            driver.onRemove();
            driver = null;
            imHelper.setCurrentDriver(null);
        }
        if (type == TYPE_CLICK_SELECT) {
            driver = new ClickSelectDriver(this);
            imHelper.setCurrentDriver(driver);
            driver.addSelfToMapView(data);
            driver.onTrafficEnabled(getMap().isTrafficEnabled());
        } else if (type == TYPE_SEARCH) {
            Bundle extras = new Bundle();
            extras.putInt(AMapLayer.KEY_TYPE, 7);
            extras.putInt("search_type", data.getOrderId());
            LayerManager.get().add(new AMapLayer(), extras);
        } else if (type == TYPE_ROUTE_SELECT) {
            RouteSelectDriverData route = data.getRouteSelectDriverData();
            if (route != null) {
                Bundle extras = new Bundle();
                extras.putInt(AMapLayer.KEY_TYPE, AMapLayer.TYPE_ROUTE);
                extras.putParcelable(MirrorRouteDriver.KEY_ROUTE_START, route.getStart());
                extras.putParcelable(MirrorRouteDriver.KEY_ROUTE_END, route.getEnd());
                LayerManager.get().add(new AMapLayer(), extras);
            }
        }
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onDestroy() {
        if (driver != null) {
            driver.onRemove();
            driver = null;
        }
        mapView.onDestroy();
    }
}
