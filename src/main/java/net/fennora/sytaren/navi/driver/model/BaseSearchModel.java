package net.fennora.sytaren.navi.driver.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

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

import net.fennora.sytaren.amap3d.database.YoungSQLiteOpenHelper;
import net.fennora.sytaren.navi.database.dao.UserDestinationsDao;
import net.fennora.sytaren.navi.database.model.SearchAddress;
import net.fennora.sytaren.navi.model.LocationInfo;
import net.fennora.sytaren.navi.utils.SearchResultUtil;
import net.fennora.sytaren.utils.RxJavaNonNull;

/**
 * What the map pages share: the address of a point by the AMap geocoder, and the favorites, home
 * and company kept in young.db. Each answers on the main thread.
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

    private static <T> Observable<T> onDb(java.util.concurrent.Callable<T> work) {
        return Observable.fromCallable(work).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static String[] pointArgs(SearchAddress a) {
        return new String[]{String.valueOf(a.point.latitude), String.valueOf(a.point.longitude)};
    }

    /** The favorite stored at this place (isFavorite() true), or the place itself (false). */
    public static Observable<RxJavaNonNull<SearchAddress>> getFavorite(Context context, SearchAddress address) {
        return onDb(() -> {
            SQLiteDatabase db = YoungSQLiteOpenHelper.getInstance(context).getReadableDatabase();
            try (Cursor c = db.query("favorite", new String[]{"_id", "name", "new_name", "district", "is_sticky"},
                    "point_latitude = ? AND point_longitude = ?", pointArgs(address), null, null, null, "1")) {
                if (c.moveToFirst()) {
                    address._id = c.getInt(0);
                    address.name = c.getString(1);
                    address.new_name = c.getString(2);
                    address.district = c.getString(3);
                    address.isStick = c.getInt(4);
                    address.favorite = true;
                } else {
                    address.favorite = false;
                }
            }
            return new RxJavaNonNull<>(address);
        });
    }

    /** Every favorite place, newest first. */
    public static Observable<List<SearchAddress>> getFavorites(Context context) {
        return onDb(() -> {
            List<SearchAddress> favorites = new ArrayList<>();
            SQLiteDatabase db = YoungSQLiteOpenHelper.getInstance(context).getReadableDatabase();
            try (Cursor c = db.query("favorite", new String[]{"name", "new_name", "point_latitude", "point_longitude"},
                    null, null, null, null, "time DESC")) {
                while (c.moveToNext()) {
                    SearchAddress a = new SearchAddress(c.getString(0), null, c.getDouble(2), c.getDouble(3));
                    a.new_name = c.getString(1);
                    a.favorite = true;
                    favorites.add(a);
                }
            }
            return favorites;
        });
    }

    /** Adds the place to the favorites; answers its row id. */
    public static Observable<Integer> addFavorite(Context context, LocationInfo info) {
        return onDb(() -> {
            SearchAddress a = SearchResultUtil.convert(info);
            SQLiteDatabase db = YoungSQLiteOpenHelper.getInstance(context).getWritableDatabase();
            db.delete("favorite", "point_latitude = ? AND point_longitude = ?", pointArgs(a));
            ContentValues values = new ContentValues();
            values.put("name", a.name);
            values.put("district", a.district);
            values.put("ad_code", a.ad_code);
            values.put("poi_id", a.poiId);
            values.put("type", 2);
            values.put("point_latitude", pointArgs(a)[0]);
            values.put("point_longitude", pointArgs(a)[1]);
            values.put("time", System.currentTimeMillis());
            return (int) db.insert("favorite", null, values);
        });
    }

    /** Removes the place from the favorites; answers how many rows went. */
    public static Observable<Integer> removeFavorite(Context context, LocationInfo info) {
        return onDb(() -> YoungSQLiteOpenHelper.getInstance(context).getWritableDatabase()
                .delete("favorite", "point_latitude = ? AND point_longitude = ?", pointArgs(SearchResultUtil.convert(info))));
    }

    public static Observable<RxJavaNonNull> setHomeDestination(Context context, LocationInfo info) {
        return setDestination(context, UserDestinationsDao.TYPE_HOME, SearchResultUtil.convert(info));
    }

    public static Observable<RxJavaNonNull> setHomeDestination(Context context, SearchAddress address) {
        return setDestination(context, UserDestinationsDao.TYPE_HOME, address);
    }

    public static Observable<RxJavaNonNull> setCompanyDestination(Context context, LocationInfo info) {
        return setDestination(context, UserDestinationsDao.TYPE_COMPANY, SearchResultUtil.convert(info));
    }

    public static Observable<RxJavaNonNull> setCompanyDestination(Context context, SearchAddress address) {
        return setDestination(context, UserDestinationsDao.TYPE_COMPANY, address);
    }

    private static Observable<RxJavaNonNull> setDestination(Context context, int type, SearchAddress a) {
        return onDb(() -> {
            UserDestinationsDao.get().saveItem(context, type, a.name, a.address, a.point.latitude, a.point.longitude);
            return new RxJavaNonNull<>(UserDestinationsDao.get().queryItem(context, type));
        });
    }
}
