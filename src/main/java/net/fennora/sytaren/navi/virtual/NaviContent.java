package net.fennora.sytaren.navi.virtual;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.AMap;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;

import java.util.Locale;

import net.fennora.sytaren.navi.presenter.NavigationInfo;
import net.fennora.sytaren.navi.presenter.NavigationPathData;

/**
 * The car's map-only screen while navigating: the map, and over it the guidance panel (next road
 * and the distance to it, what is left of the route, speed) and the enlarged crossing. The panel
 * sits in the car's HUD area when the car gives one (setNaviViewParams), else at the top start.
 */
public class NaviContent extends MapContent {

    @NonNull
    protected final FrameLayout root;
    @NonNull
    protected final LinearLayout panel;
    @NonNull
    protected final TextView nextRoad;
    @NonNull
    protected final TextView remain;
    @NonNull
    protected final TextView speed;
    @NonNull
    protected final ImageView cross;

    public NaviContent(@NonNull IMapParent parent, boolean night) {
        super(parent, night);
        root = new FrameLayout(parent.context());
        root.addView(mapView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        panel = new LinearLayout(parent.context());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.parseColor("#CC1B2330"));
        nextRoad = addText(22);
        remain = addText(16);
        speed = addText(16);
        cross = new ImageView(parent.context());
        cross.setVisibility(View.GONE);
        panel.addView(cross);
        root.addView(panel);
        setNoParams();
    }

    private TextView addText(int sizeSp) {
        TextView text = new TextView(panel.getContext());
        text.setTextColor(Color.WHITE);
        text.setTextSize(sizeSp);
        panel.addView(text);
        return text;
    }

    @NonNull
    @Override
    public View rootView() {
        return root;
    }

    /** The panel fills the car's HUD area: its size and margins, the crossing below the guidance. */
    public void setNaviViewParams(int hudWidth, int hudHeight, int marginStart, int marginTop, int marginEnd,
                                  int crossEnlargeHeight, int serverAreaHeight) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                hudWidth > 0 ? hudWidth : FrameLayout.LayoutParams.WRAP_CONTENT,
                hudHeight > 0 ? hudHeight : FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        params.setMarginStart(marginStart);
        params.setMarginEnd(marginEnd);
        params.topMargin = marginTop;
        panel.setLayoutParams(params);
        if (crossEnlargeHeight > 0) {
            cross.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, crossEnlargeHeight));
        }
    }

    /** Without a HUD area from the car the panel keeps to the top start. */
    public void setNoParams() {
        panel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    @Nullable
    @Override
    public AMap getVisibleNaviPageAMap() {
        return mapView.getAMap();
    }

    @Override
    public void onNaviInfoUpdate(NavigationPathData pathData, AMapNaviLocation location, @NonNull NavigationInfo info) {
        nextRoad.setText(String.format(Locale.ROOT, "%s  %s", formatDistance(info.getCurStepRetainDistance()),
                info.getNextRoadName() == null ? "" : info.getNextRoadName()));
        remain.setText(String.format(Locale.ROOT, "%s  %d min", formatDistance(info.getRetainAllDistance()),
                (info.getRetainAllTime() + 59) / 60));
    }

    @Override
    public void onUpdateSpeed(float v) {
        speed.setText(String.format(Locale.ROOT, "%d km/h", Math.round(v)));
    }

    @Override
    public void onShowCross(@Nullable AMapNaviCross aMapNaviCross) {
        Bitmap bitmap = aMapNaviCross == null ? null : aMapNaviCross.getBitmap();
        if (bitmap != null) {
            onShowModelCross(bitmap);
        }
    }

    @Override
    public void onShowModelCross(Bitmap bitmap) {
        cross.setImageBitmap(bitmap);
        cross.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideCross() {
        cross.setVisibility(View.GONE);
    }

    @Override
    public void onHideModelCross() {
        cross.setVisibility(View.GONE);
    }

    /** Metres under 1 km, else kilometres with one decimal: 850 m, 1.2 km. */
    public static String formatDistance(int meters) {
        if (meters < 1000) {
            return meters + " m";
        }
        return String.format(Locale.ROOT, "%.1f km", meters / 1000f);
    }
}
