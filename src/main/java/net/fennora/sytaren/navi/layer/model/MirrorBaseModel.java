package net.fennora.sytaren.navi.layer.model;

import android.content.Context;

import androidx.annotation.Nullable;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.database.model.SearchAddress;
import net.fennora.sytaren.navi.driver.bean.PoiItemSearchResult;
import net.fennora.sytaren.navi.driver.bean.PoiResultData;
import net.fennora.sytaren.navi.location.LocationProviderProxy;
import net.fennora.sytaren.navi.model.LocationInfo;
import net.fennora.sytaren.navi.utils.SearchResultUtil;
import net.fennora.sytaren.utils.RxJavaNonNull;

/**
 * The AMap searches of the car's map pages: places by keyword around the position, a place's
 * details, and what the user is told when a search finds nothing. Code 1000 is success, as the
 * AMap search answers it.
 */
public class MirrorBaseModel {
    public static final int CODE_SUCCESS = AMapException.CODE_AMAP_SUCCESS;

    /** Page pageNum (from 1) of the places named keyword within radius metres of the position. */
    public static Flowable<RxJavaNonNull<PoiResultData>> queryByNearby(Context context, String keyword,
                                                                      int radius, int pageNum, int pageSize) {
        return queryByNearby(context, keyword, null, radius, pageNum, pageSize);
    }

    /** The same around center, or around the position when center is null. */
    public static Flowable<RxJavaNonNull<PoiResultData>> queryByNearby(Context context, String keyword, @Nullable LatLonPoint center,
                                                                      int radius, int pageNum, int pageSize) {
        return Flowable.fromCallable(() -> {
            PoiResultData data = new PoiResultData();
            LocationInfo here = LocationProviderProxy.get().getCurrentLocation();
            PoiSearch.Query query = new PoiSearch.Query(keyword, "", here == null ? "" : here.cityCode);
            query.setPageNum(pageNum);
            query.setPageSize(pageSize);
            try {
                PoiSearch search = new PoiSearch(context, query);
                if (center != null || here != null) {
                    search.setBound(new PoiSearch.SearchBound(
                            center != null ? center : new LatLonPoint(here.latitude, here.longitude), radius));
                }
                PoiResult result = search.searchPOI();
                List<SearchAddress> addresses = new ArrayList<>();
                if (result != null && result.getPois() != null) {
                    for (PoiItem poi : result.getPois()) {
                        addresses.add(SearchResultUtil.convert(poi));
                    }
                }
                data.setAddresses(addresses);
                data.setResultNearby(center != null || here != null);
                data.setCode(CODE_SUCCESS);
            } catch (AMapException e) {
                data.setCode(e.getErrorCode());
            }
            return new RxJavaNonNull<>(data);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** The details of a listed place, found by its POI id. */
    public static Flowable<RxJavaNonNull<PoiItemSearchResult>> searchPoiDetail(Context context, SearchAddress address) {
        return Flowable.fromCallable(() -> {
            try {
                PoiSearch search = new PoiSearch(context, null);
                PoiItem item = search.searchPOIId(address.poiId);
                return new RxJavaNonNull<>(new PoiItemSearchResult(CODE_SUCCESS, item));
            } catch (AMapException e) {
                return new RxJavaNonNull<>(new PoiItemSearchResult(e.getErrorCode(), null));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Tells the user why a search for keyword found nothing. */
    public static void mirrorToastSearchResult(Context context, int code, String keyword) {
        if (code == AMapException.CODE_AMAP_CLIENT_ERRORCODE_MISSSING
                || code == AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION
                || code == AMapException.CODE_AMAP_CLIENT_UNKNOWHOST_EXCEPTION) {
            MToast.show(context, R.string.im_network_error);
        } else {
            MToast.show(context, context.getString(R.string.search_nothing_found, keyword));
        }
    }
}
