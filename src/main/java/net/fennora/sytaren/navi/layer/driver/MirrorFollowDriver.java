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
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.SubPoiItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.database.dao.UserHistoryDao;
import net.fennora.sytaren.navi.database.model.Destination;
import net.fennora.sytaren.navi.database.model.SearchAddress;
import net.fennora.sytaren.navi.driver.model.BaseSearchModel;
import net.fennora.sytaren.navi.layer.MirrorBaseDriver;
import net.fennora.sytaren.navi.layer.MirrorMapDriverManager;
import net.fennora.sytaren.navi.layer.MirrorMapView;
import net.fennora.sytaren.navi.layer.NearbySearchPoiDriver;
import net.fennora.sytaren.navi.layer.view.MirrorMapPoiCard;
import net.fennora.sytaren.navi.location.LocationProviderProxy;
import net.fennora.sytaren.navi.model.LocationInfo;
import net.fennora.sytaren.navi.utils.SearchResultUtil;
import net.fennora.sytaren.utils.DisposedObserver;
import net.fennora.sytaren.utils.L;

/**
 * The map page's first driver: the map follows the position, with zoom and a button that brings
 * the position back to the middle. A POI tapped on the map, or a point held, opens the place card
 * (PoiCardActionListener acts on it); the card closes by itself after 10 s without a touch. The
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
        poiCard.setOnActionListener(new PoiCardActionListener(this));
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

    /**
     * Listener for the POI card. Every "go here" variant resolves a destination point and ends in
     * startRouteTo, which plans from the map's current coordinate.
     */
    static class PoiCardActionListener implements MirrorMapPoiCard.OnActionListener {
        public final MirrorFollowDriver driver;

        public PoiCardActionListener(MirrorFollowDriver followDriver) {
            this.driver = followDriver;
        }

        // always starts the route without an address
        public static void navigateTo(PoiCardActionListener listener, SearchAddress searchAddress, NaviLatLng naviLatLng) {
            // The searchAddress argument is ignored. When the address lookup succeeded, the end-point
            // name was already set by the observer.
            listener.startRouteTo(null, naviLatLng);
        }

        /**
         * Handles the reverse-geocode result for a tapped point. The observer keeps the tapped LatLng
         * because the route is planned to that point, not to the returned address.
         */
        class AddressObserver extends DisposedObserver<LocationInfo> {
            final LatLng latLng;

            AddressObserver(LatLng latLng) {
                this.latLng = latLng;
            }

            @Override
            public void onNext(@NonNull LocationInfo locationInfo) {
                L.v(driver.TAG(), "getAddressByPoint success: " + locationInfo);
                int i = locationInfo.code;
                // Code 0 saves the address to history, names the end point, then routes. Code 1 stops
                // silently and 404 shows the error and stops. Any other code still routes, but without
                // a name.
                if (i != LocationInfo.CODE_SUCCESS) {
                    if (i != LocationInfo.CODE_PRE_QUERY) {
                        if (i == BaseSearchModel.CODE_NOT_FOUND) {
                            MToast.show(driver.getContext(), locationInfo.errorDescription);
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    SearchAddress convert = SearchResultUtil.convert(locationInfo);
                    // Type is set to 2 before the history write, matching the type given to every
                    // converted address that starts a route.
                    convert.setType(2);
                    UserHistoryDao.get().addHistory(driver.getContext(), convert);
                    LocationProviderProxy.get().setEndPointName(locationInfo.address);
                }
                navigateTo(PoiCardActionListener.this, null, new NaviLatLng(latLng.latitude, latLng.longitude));
            }
        }

        @Override // net.fennora.sytaren.navi.layer.view.MirrorMapPoiCard.OnActionListener
        public void onUserOperating() {
            // Drops any pending MSG_HIDE_POI_CARD on the driver's handler so it does not fire while
            // the user is working with the card.
            MirrorFollowDriver.getHandler(driver).removeMessages(MSG_HIDE_POI_CARD);
        }

        @Override // net.fennora.sytaren.navi.layer.view.MirrorMapPoiCard.OnActionListener
        public void onGoHereClick(@NonNull PoiItem poiItem) {
            LatLonPoint latLonPoint = poiItem.getLatLonPoint();
            // A POI without coordinates is only logged. No route is planned and the user gets no
            // feedback.
            if (latLonPoint == null) {
                L.w(driver.TAG(), "onGoHereClick() poiItem.getLatLonPoint() is null");
            } else {
                startRouteTo(SearchResultUtil.convert(poiItem), new NaviLatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()));
            }
        }

        @Override // net.fennora.sytaren.navi.layer.view.MirrorMapPoiCard.OnActionListener
        public void onGoHereClick(@NonNull PoiItem poiItem, @NonNull SubPoiItem subPoiItem) {
            LatLonPoint latLonPoint = subPoiItem.getLatLonPoint();
            if (latLonPoint == null) {
                L.w(driver.TAG(), "onGoHereClick() subPoiItem.getLatLonPoint() is null");
            } else {
                startRouteTo(SearchResultUtil.convert(poiItem, subPoiItem), new NaviLatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()));
            }
        }

        /**
         * The end-point name is set first, even if planning then cannot run. Without a map view or a
         * current coordinate the click does nothing and the card stays open.
         */
        private void startRouteTo(SearchAddress searchAddress, @NonNull NaviLatLng naviLatLng) {
            if (searchAddress != null) {
                L.d(driver.TAG(), "onGoHereClick() address:" + searchAddress);
                LocationProviderProxy.get().setEndPointName(searchAddress.getName());
            }
            MirrorMapView mapView = driver.getMapView();
            if (mapView != null) {
                LatLng currentCoord = mapView.getCurrentCoord();
                if (currentCoord != null) {
                    // The card is hidden only once a start point is known, just before planning.
                    MirrorFollowDriver.hidePoiCard(driver, true);
                    MirrorFollowDriver.planRoute(driver, new NaviLatLng(currentCoord.latitude, currentCoord.longitude), naviLatLng, searchAddress);
                }
            }
        }

        @Override // net.fennora.sytaren.navi.layer.view.MirrorMapPoiCard.OnActionListener
        public void onGoHereClick(@NonNull LatLng latLng) {
            L.d(driver.TAG(), "onGoHereClick() latLng: " + latLng);
            // Nothing is routed here. The route starts in AddressObserver.onNext once the lookup
            // returns.
            BaseSearchModel.getAddressByPoint(driver.getContext(), latLng).subscribe(new AddressObserver(latLng));
        }

        @Override // net.fennora.sytaren.navi.layer.view.MirrorMapPoiCard.OnActionListener
        public void onGoHereClick(@NonNull LocationInfo locationInfo) {
            NaviLatLng naviLatLng = locationInfo.naviPoint;
            if (naviLatLng == null) {
                L.w(driver.TAG(), "onGoHereClick() info.naviPoint is null");
                return;
            }
            SearchAddress convert = SearchResultUtil.convert(locationInfo);
            convert.setType(2);
            startRouteTo(convert, naviLatLng);
        }

        @Override // net.fennora.sytaren.navi.layer.view.MirrorMapPoiCard.OnActionListener
        public void onGoHereClick(@NonNull SearchAddress searchAddress) {
            LatLonPoint point = searchAddress.getPoint();
            if (point == null) {
                L.w(driver.TAG(), "onGoHereClick() favorite.getPoint() is null");
                return;
            }
            // This changes the caller's SearchAddress object itself, not a copy made here.
            searchAddress.setType(2);
            startRouteTo(searchAddress, new NaviLatLng(point.getLatitude(), point.getLongitude()));
        }

        @Override // net.fennora.sytaren.navi.layer.view.MirrorMapPoiCard.OnActionListener
        public void onGoHereClick(@NonNull Destination destination) {
            LatLng point = destination.getPoint();
            if (point == null) {
                L.w(driver.TAG(), "onGoHereClick() destination.getPoint() is null");
                return;
            }
            SearchAddress convert = SearchResultUtil.convert(destination);
            convert.setType(2);
            startRouteTo(convert, new NaviLatLng(point.latitude, point.longitude));
        }

        @Override // net.fennora.sytaren.navi.layer.view.MirrorMapPoiCard.OnActionListener
        public void onCloseClick() {
            MirrorFollowDriver.hidePoiCard(driver, true);
        }

        @Override // net.fennora.sytaren.navi.layer.view.MirrorMapPoiCard.OnActionListener
        public void onExpandShow(Rect rect, double d, double d2) {
            MirrorFollowDriver.handleExpandShow(driver, rect, d, d2);
        }

        @Override // net.fennora.sytaren.navi.layer.view.MirrorMapPoiCard.OnActionListener
        public void onSubPoiItemClick(@NonNull SearchAddress searchAddress, int i) {
            // The previous sub-POI marker is removed before a new one is added, so at most one exists.
            if (MirrorFollowDriver.getSubPoiMarker(driver) != null) {
                MirrorFollowDriver.getSubPoiMarker(driver).setVisible(false);
                MirrorFollowDriver.getSubPoiMarker(driver).remove();
            }
            // Tapping the selected entry again clears the selection (-1) and leaves no marker.
            if (i == MirrorFollowDriver.getSelectedSubPoiIndex(driver)) {
                MirrorFollowDriver.setSelectedSubPoiIndex(driver, -1);
            } else {
                // Without a map the index is still recorded, though no marker is drawn.
                if (driver.getAMap() != null) {
                    MirrorFollowDriver.setSubPoiMarker(driver, driver.getAMap().addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(driver.getResources(), R.drawable.theme_ivi_map_ic_point_normal))).position(searchAddress.getLatLng()).zIndex(0.6f).visible(true)));
                }
                MirrorFollowDriver.setSelectedSubPoiIndex(driver, i);
            }
        }

        @Override // net.fennora.sytaren.navi.layer.view.MirrorMapPoiCard.OnActionListener
        public void onNearbySearch(@NonNull PoiItem poiItem) {
            MirrorFollowDriver.resetPoiSelection(driver);
            // The three nearby-search handlers differ only in "isPoi": 1, 2 and 3 mean
            // "data" holds a PoiItem, a SearchAddress or a LatLng.
            MirrorFollowDriver.getPoiCard(driver).setVisibility(View.GONE);
            Bundle bundle = new Bundle();
            bundle.putInt("isPoi", 1);
            bundle.putParcelable("data", poiItem);
            MirrorMapDriverManager driverManager = driver.getDriverManager();
            if (driverManager != null) {
                driverManager.add(new NearbySearchPoiDriver(), bundle);
            }
        }

        @Override // net.fennora.sytaren.navi.layer.view.MirrorMapPoiCard.OnActionListener
        public void onNearbySearch(@NonNull SearchAddress searchAddress) {
            MirrorFollowDriver.resetPoiSelection(driver);
            MirrorFollowDriver.getPoiCard(driver).setVisibility(View.GONE);
            Bundle bundle = new Bundle();
            bundle.putInt("isPoi", 2);
            bundle.putParcelable("data", searchAddress);
            MirrorMapDriverManager driverManager = driver.getDriverManager();
            if (driverManager != null) {
                driverManager.add(new NearbySearchPoiDriver(), bundle);
            }
        }

        @Override // net.fennora.sytaren.navi.layer.view.MirrorMapPoiCard.OnActionListener
        public void onNearbySearch(@NonNull LatLng latLng) {
            MirrorFollowDriver.resetPoiSelection(driver);
            MirrorFollowDriver.getPoiCard(driver).setVisibility(View.GONE);
            Bundle bundle = new Bundle();
            bundle.putInt("isPoi", 3);
            bundle.putParcelable("data", latLng);
            MirrorMapDriverManager driverManager = driver.getDriverManager();
            if (driverManager != null) {
                driverManager.add(new NearbySearchPoiDriver(), bundle);
            }
        }

        @Override // net.fennora.sytaren.navi.layer.view.MirrorMapPoiCard.OnActionListener
        public void onFavoriteStatusChanged(@NonNull SearchAddress searchAddress, boolean z) {
            // Favorites are refreshed even when there is no favorite layer to update.
            if (MirrorFollowDriver.getFavoriteLayer(driver) != null) {
                if (z) {
                    MirrorFollowDriver.getFavoriteLayer(driver).addFavoriteMarker(searchAddress);
                } else {
                    MirrorFollowDriver.getFavoriteLayer(driver).removeFavoriteMarker(searchAddress);
                }
            }
            MirrorFollowDriver.refreshFavorites(driver, "onFavoriteStatusChanged()");
        }

        @Override // net.fennora.sytaren.navi.layer.view.MirrorMapPoiCard.OnActionListener
        public void onPoiCardHidden() {
            MirrorFollowDriver.setSelectedSubPoiIndex(driver, -1);
            // The marker is only hidden here. It is removed on the next sub-POI click.
            if (MirrorFollowDriver.getSubPoiMarker(driver) != null) {
                MirrorFollowDriver.getSubPoiMarker(driver).setVisible(false);
            }
        }
    }
}
