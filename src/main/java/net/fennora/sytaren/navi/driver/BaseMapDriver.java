package net.fennora.sytaren.navi.driver;

import android.Manifest;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.MobclickAgent;
import net.fennora.sytaren.common.field.NewMotion;
import net.fennora.sytaren.common.field.Page;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.navi.NewMapView;
import net.fennora.sytaren.navi.driver.bean.DriverData;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.PermissionCheck;

/**
 * One mode of the phone's map (NewMapView): it is put on the map with the page data (DriverData)
 * and taken off when the map changes to another mode.
 */
public abstract class BaseMapDriver {
    @NonNull
    protected final Context mContext;
    @NonNull
    protected final NewMapView mMapView;
    @Nullable
    protected DriverData mDriverData;

    public BaseMapDriver(@NonNull NewMapView mapView) {
        mMapView = mapView;
        mContext = mapView.getContext();
    }

    /** The mode number NewMapView.replaceDriver knows this driver by. */
    public abstract int type();

    @NonNull
    public abstract Page page();

    public void addSelfToMapView(@NonNull DriverData data) {
        mDriverData = data;
    }

    public void onRemove() {
    }

    public void onThemeChanged(@NonNull Theme theme) {
    }

    public void onTrafficEnabled(boolean enabled) {
    }

    /** The group room's destination set from this map was taken by the group server. */
    public void onChangeRoomDestinationSuccess() {
    }

    public void onChangeRoomDestinationFailure(int error) {
    }

    public void onStatusAction(@NonNull NewMotion motion, @Nullable String value) {
        MobclickAgent.onAction(motion, value);
    }

    /** The map shows the position only with the location permission: without it the user is told. */
    public void checkPermission() {
        if (!PermissionCheck.checkPermissionGrant(mContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            CToast.show(net.fennora.sytaren.navi.R.string.current_location_has_failure);
        }
    }

    public void onSpeechMapZoomIn() {
    }

    public void onSpeechMapZoomOut() {
    }
}
