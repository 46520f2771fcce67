package net.fennora.sytaren.navi.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.virtual.VirtualMap;
import net.fennora.sytaren.theme.Theme;

/**
 * The car on a following map: one marker at the position and bearing of each fix, and the camera
 * kept north up, head up (turned with the car) or in 3D (head up and tilted). A fix that comes
 * before the map has loaded is drawn once it has; while paused, fixes are not drawn.
 */
public class FollowOverlayManager {
    private static final int MODE_NORTH_UP = 0;
    private static final int MODE_HEAD_UP = 1;
    private static final int MODE_3D = 2;

    @NonNull
    private final VirtualMap mapView;
    @NonNull
    private final Resources resources;
    @Nullable
    private Marker carMarker;
    private boolean mapLoaded;
    private boolean paused;
    private int mode = MODE_NORTH_UP;
    @Nullable
    private LatLng lastPosition;
    private float lastBearing;

    public FollowOverlayManager(@NonNull Context context, @NonNull VirtualMap mapView, @NonNull Resources resources) {
        this.mapView = mapView;
        this.resources = resources;
    }

    public void drawCarOverlay(double latitude, double longitude, float bearing) {
        lastPosition = new LatLng(latitude, longitude);
        lastBearing = bearing;
        paused = false;
        draw();
    }

    private void draw() {
        AMap aMap = mapView.getMap();
        LatLng position = lastPosition;
        if (aMap == null || position == null || !mapLoaded || paused) {
            return;
        }
        if (carMarker == null) {
            carMarker = aMap.addMarker(new MarkerOptions().position(position).anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.theme_ivi_map_ic_position))));
        } else {
            carMarker.setPosition(position);
            carMarker.setVisible(true);
        }
        // Head up and 3D turn the map with the car, so the marker keeps pointing up.
        carMarker.setRotateAngle(mode == MODE_NORTH_UP ? 360 - lastBearing : 0);
        float cameraBearing = mode == MODE_NORTH_UP ? 0 : lastBearing;
        float tilt = mode == MODE_3D ? 45 : 0;
        float zoom = aMap.getCameraPosition() == null ? 16 : aMap.getCameraPosition().zoom;
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(position, zoom, tilt, cameraBearing)));
    }

    public void setNorthUp() {
        mode = MODE_NORTH_UP;
        draw();
    }

    public void setHeadUp() {
        mode = MODE_HEAD_UP;
        draw();
    }

    public void set3DMode() {
        mode = MODE_3D;
        draw();
    }

    public void onMapLoaded() {
        mapLoaded = true;
        draw();
    }

    /** Stops drawing fixes until the next one is drawn; hide also takes the car off the map. */
    public void pauseOverLay(boolean hide) {
        paused = true;
        if (hide && carMarker != null) {
            carMarker.setVisible(false);
        }
    }

    public void onThemeChanged(@NonNull Theme theme) {
        if (carMarker != null) {
            carMarker.setVisible(!paused);
            carMarker.setAlpha(theme.isMapNight() ? 0.85f : 1f);
        }
    }

    public void release() {
        if (carMarker != null) {
            carMarker.remove();
            carMarker = null;
        }
        lastPosition = null;
    }
}
