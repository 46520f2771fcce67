package net.fennora.sytaren.navi.layer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.amap.api.services.core.PoiItem;

import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.database.model.SearchAddress;
import net.fennora.sytaren.navi.utils.SearchResultUtil;

/**
 * A place's details over the map ("data": the PoiItem when "isPoi", "parent_poi": the listed
 * place). "Go here" hands the place back to the page that opened it, as "data".
 */
public class MirrorPoiDriver extends MirrorBaseDriver {

    @Override
    public int getLayoutId() {
        return R.layout.driver_mirror_poi;
    }

    @Override
    public void onCreate(@NonNull View root) {
        super.onCreate(root);
        Bundle args = getArguments();
        SearchAddress place = args.getParcelable("parent_poi");
        if (args.getBoolean("isPoi")) {
            PoiItem poi = args.getParcelable("data");
            if (poi != null) {
                place = SearchResultUtil.convert(poi);
            }
        }
        final SearchAddress chosen = place;
        ((TextView) root.findViewById(R.id.tv_poi_name)).setText(chosen == null ? null : chosen.getShowName());
        ((TextView) root.findViewById(R.id.tv_poi_address)).setText(chosen == null ? null : chosen.address);
        root.findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        root.findViewById(R.id.tv_go_here).setOnClickListener(v -> {
            if (chosen == null) {
                return;
            }
            Bundle data = new Bundle();
            data.putParcelable("data", chosen);
            setResult(Activity.RESULT_OK, data);
            finish();
        });
    }

    @NonNull
    @Override
    public String TAG() {
        return "MirrorPoiDriver";
    }
}
