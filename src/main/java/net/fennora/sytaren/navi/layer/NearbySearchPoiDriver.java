package net.fennora.sytaren.navi.layer;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import io.reactivex.rxjava3.disposables.Disposable;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.database.model.SearchAddress;
import net.fennora.sytaren.navi.driver.bean.PoiResultData;
import net.fennora.sytaren.navi.driver.bean.SearchResultDriverData;
import net.fennora.sytaren.navi.layer.driver.MirrorSearchDetailDriver;
import net.fennora.sytaren.navi.layer.model.MirrorBaseModel;

/**
 * Places of a kind (petrol, parking...) around the place of the map's card: "isPoi" says what
 * "data" holds (1 a PoiItem, 2 a SearchAddress, 3 a LatLng). A kind chosen is searched within 3 km
 * of it and the places found open in the search result list.
 */
public class NearbySearchPoiDriver extends MirrorBaseDriver {
    private static final int RADIUS = 3000;
    private static final int PAGE_SIZE = 10;
    @Nullable
    private LatLonPoint center;
    @Nullable
    private Disposable searching;

    @Override
    public int getLayoutId() {
        return R.layout.navi_driver_nearby;
    }

    @Override
    public void onCreate(@NonNull View root) {
        super.onCreate(root);
        root.findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        center = centerOf(getArguments());
        LinearLayout list = root.findViewById(R.id.ll_keywords);
        for (String keyword : getResources().getStringArray(R.array.navi_nearby_keywords)) {
            TextView item = new TextView(getContext());
            item.setText(keyword);
            item.setTextColor(0xFFFFFFFF);
            item.setMinHeight(96);
            item.setOnClickListener(v -> search(keyword));
            list.addView(item);
        }
    }

    @Nullable
    static LatLonPoint centerOf(@Nullable Bundle args) {
        if (args == null) {
            return null;
        }
        switch (args.getInt("isPoi")) {
            case 1:
                PoiItem poi = args.getParcelable("data");
                return poi == null ? null : poi.getLatLonPoint();
            case 2:
                SearchAddress address = args.getParcelable("data");
                return address == null ? null : address.getPoint();
            case 3:
                LatLng latLng = args.getParcelable("data");
                return latLng == null ? null : new LatLonPoint(latLng.latitude, latLng.longitude);
            default:
                return null;
        }
    }

    public void search(@NonNull String keyword) {
        if (searching != null) {
            searching.dispose();
        }
        searching = MirrorBaseModel.queryByNearby(getContext(), keyword, center, RADIUS, 1, PAGE_SIZE)
                .subscribe(result -> onResult(keyword, result.get()));
    }

    private void onResult(@NonNull String keyword, @Nullable PoiResultData data) {
        if (view == null) {
            return;
        }
        if (data == null || data.getCode() != MirrorBaseModel.CODE_SUCCESS
                || data.getAddresses() == null || data.getAddresses().isEmpty()) {
            MirrorBaseModel.mirrorToastSearchResult(getContext(), data == null ? 0 : data.getCode(), keyword);
            return;
        }
        SearchResultDriverData results = new SearchResultDriverData();
        results.setKeyWord(keyword);
        results.setPoiItems(data.getAddresses());
        Bundle args = new Bundle();
        args.putParcelable(MirrorSearchDetailDriver.KEY_SEARCH_DATA, results);
        MirrorMapDriverManager manager = getDriverManager();
        if (manager != null) {
            manager.add(new MirrorSearchDetailDriver(), args);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searching != null) {
            searching.dispose();
        }
    }

    @NonNull
    @Override
    public String TAG() {
        return "NearbySearchPoiDriver";
    }
}
