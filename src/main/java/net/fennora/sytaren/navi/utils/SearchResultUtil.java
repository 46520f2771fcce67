package net.fennora.sytaren.navi.utils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.SubPoiItem;

import net.fennora.sytaren.navi.database.model.Destination;
import net.fennora.sytaren.navi.database.model.SearchAddress;
import net.fennora.sytaren.navi.model.LocationInfo;

/**
 * Turns the places of the map pages (picked points, search results, home and company) into one
 * SearchAddress.
 */
public class SearchResultUtil {

    public static SearchAddress convert(LocationInfo info) {
        SearchAddress a = new SearchAddress();
        a.name = info.poiName != null && !info.poiName.isEmpty() ? info.poiName : info.address;
        a.address = info.address;
        a.district = info.district;
        a.ad_code = info.adCode;
        a.cityCode = info.cityCode;
        a.point = info.point != null ? info.point : new LatLng(info.latitude, info.longitude);
        return a;
    }

    public static SearchAddress convert(Destination destination) {
        SearchAddress a = new SearchAddress();
        a.name = destination.name;
        a.address = destination.address;
        a.point = destination.getPoint();
        return a;
    }

    public static SearchAddress convert(PoiItem poi) {
        SearchAddress a = new SearchAddress();
        a.poiId = poi.getPoiId();
        a.name = poi.getTitle();
        a.address = poi.getSnippet();
        a.district = poi.getAdName();
        a.ad_code = poi.getAdCode();
        a.cityCode = poi.getCityCode();
        if (poi.getLatLonPoint() != null) {
            a.point = new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
        }
        return a;
    }

    /** A sub-place (a gate, a car park) of a search result, named after both. */
    public static SearchAddress convert(PoiItem poi, SubPoiItem sub) {
        SearchAddress a = convert(poi);
        a.poiId = sub.getPoiId();
        a.name = poi.getTitle() + sub.getSubName();
        if (sub.getLatLonPoint() != null) {
            a.point = new LatLng(sub.getLatLonPoint().getLatitude(), sub.getLatLonPoint().getLongitude());
        }
        return a;
    }
}
