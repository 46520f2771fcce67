package net.fennora.sytaren.navi.layer.driver;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.amap.api.services.core.PoiItem;

import java.util.List;

import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.layer.MirrorBaseDriver;

/**
 * The places a voice search offers, listed over the car map so the driver can pick one by touch
 * while the voice session goes on (the car root lets touches through while this driver is on top).
 * The pick, or -1 when the page is left without one, goes back to the voice side's listener.
 */
public class MirrorPoiSelectDriver extends MirrorBaseDriver {

    /** The voice side of a place choice. */
    public interface SpeechPoiSearchListener {
        @NonNull
        List<PoiItem> getSpeechPoiList();

        void onSpeechPoiSelect(int index);
    }

    @NonNull
    private final SpeechPoiSearchListener listener;
    private boolean answered;

    public MirrorPoiSelectDriver(@NonNull SpeechPoiSearchListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.navi_driver_poi_select;
    }

    @Override
    public void onCreate(@NonNull View root) {
        super.onCreate(root);
        root.findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        LinearLayout list = root.findViewById(R.id.ll_poi_list);
        List<PoiItem> places = listener.getSpeechPoiList();
        for (int i = 0; i < places.size(); i++) {
            TextView item = new TextView(getContext());
            item.setText((i + 1) + ". " + places.get(i).getTitle());
            item.setTextColor(0xFFFFFFFF);
            item.setMinHeight(96);
            final int index = i;
            item.setOnClickListener(v -> answer(index));
            list.addView(item);
        }
    }

    private void answer(int index) {
        if (!answered) {
            answered = true;
            listener.onSpeechPoiSelect(index);
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!answered) {
            answered = true;
            listener.onSpeechPoiSelect(-1);
        }
    }

    @NonNull
    @Override
    public String TAG() {
        return "MirrorPoiSelectDriver";
    }
}
