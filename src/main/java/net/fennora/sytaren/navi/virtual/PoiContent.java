package net.fennora.sytaren.navi.virtual;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.services.core.PoiItem;

import java.util.List;
import java.util.Locale;

import net.fennora.sytaren.navi.layer.driver.MirrorPoiSelectDriver;

/**
 * The voice POI pick on the car's map-only screen: over the map, the places the voice search
 * found, numbered; a tap picks one for the search and the pick closes (the exit listener puts the
 * map or navigation back).
 */
public class PoiContent extends MapContent {

    @NonNull
    private final FrameLayout root;
    @NonNull
    private final LinearLayout list;
    @Nullable
    private Runnable exitListener;
    @Nullable
    private MirrorPoiSelectDriver.SpeechPoiSearchListener listener;

    public PoiContent(@NonNull IMapParent parent, boolean night) {
        super(parent, night);
        root = new FrameLayout(parent.context());
        root.addView(mapView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        list = new LinearLayout(parent.context());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.parseColor("#CC1B2330"));
        root.addView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @NonNull
    @Override
    public View rootView() {
        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedState) {
        super.onCreate(savedState);
        showPois();
    }

    public void setExitListener(@Nullable Runnable exitListener) {
        this.exitListener = exitListener;
    }

    public void setSpeechPoiSearchListener(@Nullable MirrorPoiSelectDriver.SpeechPoiSearchListener listener) {
        this.listener = listener;
        showPois();
    }

    /** A new voice search: its places replace the ones shown. */
    public void refreshSpeechPoiSearchContent(@Nullable MirrorPoiSelectDriver.SpeechPoiSearchListener listener) {
        setSpeechPoiSearchListener(listener);
    }

    private void showPois() {
        list.removeAllViews();
        if (listener == null) {
            return;
        }
        List<PoiItem> pois = listener.getSpeechPoiList();
        for (int i = 0; i < pois.size(); i++) {
            final int index = i;
            TextView row = new TextView(list.getContext());
            row.setTextColor(Color.WHITE);
            row.setTextSize(18);
            row.setPadding(24, 16, 24, 16);
            row.setText(String.format(Locale.ROOT, "%d. %s", i + 1, pois.get(i).getTitle()));
            row.setOnClickListener(v -> select(index));
            list.addView(row);
        }
    }

    /** Picks the place for the voice search and closes the pick. */
    public void select(int index) {
        if (listener != null) {
            listener.onSpeechPoiSelect(index);
        }
        if (exitListener != null) {
            exitListener.run();
        }
    }
}
