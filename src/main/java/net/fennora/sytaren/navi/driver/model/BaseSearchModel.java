package net.fennora.sytaren.navi.driver.model;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import net.fennora.sytaren.navi.model.LocationInfo;

/**
 * The searches the map pages share: the address of a point by the AMap geocoder.
 */
public class BaseSearchModel {
    public static final int CODE_NOT_FOUND = 404;

    /**
     * The address of a point, on the main thread: code 0 with the address, 404 when the geocoder
     * knows none there, or the geocoder's error code with its text.
     */
    public static Observable<LocationInfo> getAddressByPoint(Context context, LatLng point) {
        return Observable.fromCallable(() -> {
            LocationInfo info = new LocationInfo(point.latitude, point.longitude);
            try {
                RegeocodeAddress a = new GeocodeSearch(context.getApplicationContext()).getFromLocation(
                        new RegeocodeQuery(new LatLonPoint(point.latitude, point.longitude), 200, GeocodeSearch.AMAP));
                if (a == null || a.getFormatAddress() == null || a.getFormatAddress().isEmpty()) {
                    info.code = CODE_NOT_FOUND;
                    info.errorDescription = "no address here";
                    return info;
                }
                info.address = a.getFormatAddress();
                info.province = a.getProvince();
                info.city = a.getCity();
                info.cityCode = a.getCityCode();
                info.district = a.getDistrict();
                info.adCode = a.getAdCode();
                if (a.getStreetNumber() != null) {
                    info.street = a.getStreetNumber().getStreet();
                    info.streetNum = a.getStreetNumber().getNumber();
                }
                if (a.getPois() != null && !a.getPois().isEmpty()) {
                    PoiItem poi = a.getPois().get(0);
                    info.poiName = poi.getTitle();
                }
            } catch (AMapException e) {
                info.code = e.getErrorCode();
                info.errorDescription = e.getErrorMessage();
            }
            return info;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
