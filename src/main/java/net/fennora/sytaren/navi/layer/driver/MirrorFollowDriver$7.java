package net.fennora.sytaren.navi.layer.driver;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.SubPoiItem;

import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.database.dao.UserHistoryDao;
import net.fennora.sytaren.navi.database.model.Destination;
import net.fennora.sytaren.navi.database.model.SearchAddress;
import net.fennora.sytaren.navi.driver.model.BaseSearchModel;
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
 * Listener for the POI card. Every "go here" variant resolves a destination point and ends in
 * startRouteTo, which plans from the map's current coordinate.
 */
class MirrorFollowDriver$7 implements MirrorMapPoiCard.OnActionListener {
    public final MirrorFollowDriver driver;

    public MirrorFollowDriver$7(MirrorFollowDriver followDriver) {
        this.driver = followDriver;
    }

    // always starts the route without an address
    public static void navigateTo(MirrorFollowDriver$7 listener, SearchAddress searchAddress, NaviLatLng naviLatLng) {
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
            if (i != 0) {
                if (i != 1) {
                    if (i == 404) {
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
            LatLng latLng = this.latLng;
            navigateTo(MirrorFollowDriver$7.this, (SearchAddress) null, new NaviLatLng(latLng.latitude, latLng.longitude));
        }
    }

    @Override // net.fennora.sytaren.navi.layer.view.MirrorMapPoiCard.OnActionListener
    public void onUserOperating() {
        // Drops any pending message 3 on the driver's handler so it does not fire while the user
        // is working with the card.
        MirrorFollowDriver.getHandler(driver).removeMessages(3);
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
                MirrorFollowDriver mirrorFollowDriver = driver;
                MirrorFollowDriver.setSubPoiMarker(mirrorFollowDriver, mirrorFollowDriver.getAMap().addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(driver.getResources(), R.drawable.theme_ivi_map_ic_point_normal))).position(searchAddress.getLatLng()).zIndex(0.6f).visible(true)));
            }
            MirrorFollowDriver.setSelectedSubPoiIndex(driver, i);
        }
    }

    @Override // net.fennora.sytaren.navi.layer.view.MirrorMapPoiCard.OnActionListener
    public void onNearbySearch(@NonNull PoiItem poiItem) {
        MirrorFollowDriver.resetPoiSelection(driver);
        // 8 is View.GONE. The three nearby-search handlers differ only in "isPoi": 1, 2 and 3 mean
        // "data" holds a PoiItem, a SearchAddress or a LatLng.
        MirrorFollowDriver.getPoiCard(driver).setVisibility(8);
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
        MirrorFollowDriver.getPoiCard(driver).setVisibility(8);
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
        MirrorFollowDriver.getPoiCard(driver).setVisibility(8);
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
