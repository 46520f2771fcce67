package net.fennora.sytaren.navi.driver.bean;

import androidx.annotation.Nullable;

import com.amap.api.services.core.PoiItem;

/**
 * The answer of a POI detail search: the search code (1000 when found) and the place, if any.
 */
public class PoiItemSearchResult {
    public final int code;
    @Nullable
    public final PoiItem poiItem;

    public PoiItemSearchResult(int code, @Nullable PoiItem poiItem) {
        this.code = code;
        this.poiItem = poiItem;
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public PoiItem getPoiItem() {
        return poiItem;
    }
}
