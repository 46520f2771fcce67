package net.fennora.sytaren.navi.layer.driver;

import android.view.View;

import androidx.annotation.NonNull;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.MyLocationStyle;

import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.layer.MirrorBaseDriver;

/**
 * The map page's first driver: the map follows the position, with zoom and a button that brings
 * the position back to the middle.
 */
public class MirrorFollowDriver extends MirrorBaseDriver {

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
        followLocation();
    }

    /** Shows the position and keeps it in the middle of the map. */
    public void followLocation() {
        AMap aMap = getAMap();
        if (aMap != null) {
            aMap.setMyLocationStyle(new MyLocationStyle().myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW));
            aMap.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        followLocation();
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
}
