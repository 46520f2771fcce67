package net.fennora.sytaren.navi.layer.driver;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.navi.model.NaviLatLng;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.database.model.SearchAddress;
import net.fennora.sytaren.navi.driver.model.BaseSearchModel;
import net.fennora.sytaren.navi.layer.MirrorBaseDriver;
import net.fennora.sytaren.navi.layer.MirrorMapDriverManager;
import net.fennora.sytaren.navi.layer.view.MirrorMapPoiCard;
import net.fennora.sytaren.utils.L;

/**
 * The map page's first driver: the map follows the position, with zoom and a button that brings
 * the position back to the middle. A POI tapped on the map, or a point held, opens the place card
 * (MirrorFollowDriver$7 acts on it); the card closes by itself after 10 s without a touch. The
 * favourite places are marked on the map.
 */
public class MirrorFollowDriver extends MirrorBaseDriver {
    private static final int MSG_HIDE_POI_CARD = 3;
    private static final long POI_CARD_TIMEOUT = 10_000;

    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == MSG_HIDE_POI_CARD) {
            hidePoiCard(this, true);
        }
        return true;
    });
    private MirrorMapPoiCard poiCard;
    @Nullable
    private Marker subPoiMarker;
    private int selectedSubPoiIndex = -1;
    private final FavoriteMarkers favoriteLayer = new FavoriteMarkers();

    @Override
    public int getLayoutId() {
        return R.layout.driver_mirror_follow;
    }

    @Override
    public void onCreate(@NonNull View root) {
        super.onCreate(root);
        root.findViewById(R.id.zoom_in).setOnClickListener(v -> onSpeechZoomIn());
        root.findViewById(R.id.zoom_out).setOnClickListener(v -> onSpeechZoomOut());
        root.findViewById(R.id.iv_location).setOnClickListener(v -> followLocation());
        poiCard = root.findViewById(R.id.poi_card);
        poiCard.setOnActionListener(new MirrorFollowDriver$7(this));
        AMap aMap = getAMap();
        if (aMap != null) {
            aMap.setOnPOIClickListener(poi -> showPoiCard(new SearchAddress(poi.getName(), null,
                    poi.getCoordinate().latitude, poi.getCoordinate().longitude)));
            aMap.setOnMapLongClickListener(this::showPoiCard);
        }
        followLocation();
        refreshFavorites(this, "onCreate()");
    }

    /** Shows the position and keeps it in the middle of the map. */
    public void followLocation() {
        AMap aMap = getAMap();
        if (aMap != null) {
            aMap.setMyLocationStyle(new MyLocationStyle().myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW));
            aMap.setMyLocationEnabled(true);
        }
    }

    public void showPoiCard(@NonNull SearchAddress place) {
        resetPoiSelection(this);
        poiCard.show(place);
        restartPoiCardTimer();
    }

    public void showPoiCard(@NonNull LatLng point) {
        resetPoiSelection(this);
        poiCard.show(point);
        restartPoiCardTimer();
    }

    private void restartPoiCardTimer() {
        handler.removeMessages(MSG_HIDE_POI_CARD);
        handler.sendEmptyMessageDelayed(MSG_HIDE_POI_CARD, POI_CARD_TIMEOUT);
    }

    static Handler getHandler(MirrorFollowDriver driver) {
        return driver.handler;
    }

    static MirrorMapPoiCard getPoiCard(MirrorFollowDriver driver) {
        return driver.poiCard;
    }

    static void hidePoiCard(MirrorFollowDriver driver, boolean resetSelection) {
        driver.handler.removeMessages(MSG_HIDE_POI_CARD);
        if (resetSelection) {
            resetPoiSelection(driver);
        }
        if (driver.poiCard != null) {
            driver.poiCard.hide();
        }
    }

    /** Clears the chosen sub-place and its marker. */
    static void resetPoiSelection(MirrorFollowDriver driver) {
        driver.selectedSubPoiIndex = -1;
        if (driver.subPoiMarker != null) {
            driver.subPoiMarker.remove();
            driver.subPoiMarker = null;
        }
    }

    @Nullable
    static Marker getSubPoiMarker(MirrorFollowDriver driver) {
        return driver.subPoiMarker;
    }

    static void setSubPoiMarker(MirrorFollowDriver driver, @Nullable Marker marker) {
        driver.subPoiMarker = marker;
    }

    static int getSelectedSubPoiIndex(MirrorFollowDriver driver) {
        return driver.selectedSubPoiIndex;
    }

    static void setSelectedSubPoiIndex(MirrorFollowDriver driver, int index) {
        driver.selectedSubPoiIndex = index;
    }

    static FavoriteMarkers getFavoriteLayer(MirrorFollowDriver driver) {
        return driver.favoriteLayer;
    }

    /** Marks every favourite place of young.db on the map again. */
    static void refreshFavorites(MirrorFollowDriver driver, String reason) {
        L.d(driver.TAG(), "refreshFavorites " + reason);
        BaseSearchModel.getFavorites(driver.getContext())
                .subscribe(favorites -> driver.favoriteLayer.show(favorites),
                        e -> L.e(driver.TAG(), e));
    }

    /** The route page from start to end over this map; back comes to the map again. */
    static void planRoute(MirrorFollowDriver driver, NaviLatLng start, NaviLatLng end, @Nullable SearchAddress address) {
        Bundle args = new Bundle();
        args.putParcelable(MirrorRouteDriver.KEY_ROUTE_START, start);
        args.putParcelable(MirrorRouteDriver.KEY_ROUTE_END, end);
        if (address != null) {
            args.putParcelable(MirrorRouteDriver.KEY_DESTINATION_INFO, address);
        }
        MirrorMapDriverManager manager = driver.getDriverManager();
        if (manager != null) {
            manager.add(new MirrorRouteDriver(), args);
        }
    }

    /** The card is open over the map: its place comes to the middle of the map. */
    static void handleExpandShow(MirrorFollowDriver driver, Rect cardRect, double latitude, double longitude) {
        L.d(driver.TAG(), "handleExpandShow card " + cardRect);
        driver.moveToPoint(new LatLng(latitude, longitude), 16);
    }

    @Override
    public void onResume() {
        super.onResume();
        followLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        resetPoiSelection(this);
        favoriteLayer.clear();
        AMap aMap = getAMap();
        if (aMap != null) {
            aMap.setOnPOIClickListener(null);
            aMap.setOnMapLongClickListener(null);
        }
    }

    @Override
    public String[] getBizTypes() {
        return new String[] {"navigation_map"};
    }

    @NonNull
    @Override
    public String TAG() {
        return "MirrorFollowDriver";
    }

    /** The markers of the favourite places, one a place. */
    public class FavoriteMarkers {
        private final Map<String, Marker> markers = new HashMap<>();

        void show(@NonNull List<SearchAddress> favorites) {
            clear();
            for (SearchAddress favorite : favorites) {
                addFavoriteMarker(favorite);
            }
        }

        public void addFavoriteMarker(@NonNull SearchAddress place) {
            AMap aMap = getAMap();
            LatLng point = place.getLatLng();
            if (aMap == null || point == null) {
                return;
            }
            removeFavoriteMarker(place);
            markers.put(key(point), aMap.addMarker(new MarkerOptions().position(point).title(place.getShowName())
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.theme_ivi_map_ic_point_normal)))));
        }

        public void removeFavoriteMarker(@NonNull SearchAddress place) {
            LatLng point = place.getLatLng();
            Marker marker = point == null ? null : markers.remove(key(point));
            if (marker != null) {
                marker.remove();
            }
        }

        void clear() {
            for (Marker marker : markers.values()) {
                marker.remove();
            }
            markers.clear();
        }

        private String key(LatLng point) {
            return point.latitude + "," + point.longitude;
        }
    }
}
