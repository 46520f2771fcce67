package net.fennora.sytaren.navi.layer;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

import net.fennora.sytaren.common.base.mirror.MapBaseLayer;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.layer.driver.MirrorFollowDriver;
import net.fennora.sytaren.navi.layer.driver.MirrorRouteDriver;
import net.fennora.sytaren.navi.layer.driver.MirrorTalkieDriver;
import net.fennora.sytaren.navi.layer.helper.MirrorImHelper;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.speech.mvw.MVWListener;
import net.fennora.sytaren.theme.Theme;

/**
 * The AMap map page: one map, and over it a stack of drivers (follow, route, search, talkie...).
 * The argument "Type" picks the first driver: 5 the talkie page, 6 the route from ROUTE_START to
 * ROUTE_END, else the map that follows the position. The voice words are those of the driver on top.
 */
public class AMapLayer extends MapBaseLayer implements MirrorMapDriverHost, MVWListener {
    public static final String KEY_TYPE = "Type";
    public static final int TYPE_TALKIE = 5;
    public static final int TYPE_ROUTE = 6;

    @Nullable
    public MirrorMapView mapView;
    public MirrorMapDriverManager driverManager;
    public final MirrorImHelper imHelper = new MirrorImHelper();

    @Override
    public int getLayoutId() {
        return R.layout.layer_amap;
    }

    /** The "Type" this page was opened with (0 when none). */
    public int getMapType() {
        Bundle arguments = getArguments();
        return arguments == null ? 0 : arguments.getInt(KEY_TYPE, 0);
    }

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        mapView = new MirrorMapView(getContext());
        ViewGroup mapContainer = view.findViewById(R.id.fl_map_container);
        mapContainer.addView(mapView, new ViewGroup.LayoutParams(-1, -1));
        mapView.onCreate(null);
        driverManager = new MirrorMapDriverManager(this);
        Bundle arguments = getArguments();
        driverManager.add(createDriver(getMapType()), arguments == null ? new Bundle() : arguments);
    }

    @NonNull
    public MirrorBaseDriver createDriver(int type) {
        if (type == TYPE_TALKIE) {
            return new MirrorTalkieDriver();
        } else if (type == TYPE_ROUTE) {
            return new MirrorRouteDriver();
        }
        return new MirrorFollowDriver();
    }

    @Nullable
    public MirrorBaseDriver getTopDriver() {
        return driverManager == null ? null : driverManager.getTop();
    }

    public void replaceDriver(@NonNull MirrorBaseDriver driver, @NonNull Bundle bundle) {
        driverManager.replace(driver, bundle);
    }

    @Override
    public ViewGroup getContainer(int id) {
        return getView().findViewById(id);
    }

    @Nullable
    @Override
    public MirrorImHelper getImHelper() {
        return imHelper;
    }

    @Nullable
    @Override
    public MirrorMapView getMapView() {
        return mapView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (driverManager != null) {
            driverManager.onDestroy();
        }
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        return driverManager != null && driverManager.onBackPressed();
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        if (driverManager != null) {
            driverManager.applyTheme(theme);
        }
    }

    @Override
    public List<String> getMvwWords() {
        MirrorBaseDriver top = getTopDriver();
        return top == null ? Collections.emptyList() : top.getMvwWords();
    }

    @Override
    public boolean mvwSuccess(String word, IProcessInterceptor interceptor) {
        MirrorBaseDriver top = getTopDriver();
        return top != null && top.mvwSuccess(word, interceptor);
    }

    @Override
    public String[] getBizTypes() {
        MirrorBaseDriver top = getTopDriver();
        return top == null ? new String[0] : top.getBizTypes();
    }
}
