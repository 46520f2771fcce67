package net.sytaren.baidumap.view.mirror;

import androidx.annotation.NonNull;

import net.sytaren.baidumap.view.SearchSpeechView;
import net.sytaren.baidumap.view.SytarenMapView;

/**
 * The car screen's search page over the map; its places are picked on the car, by voice or touch.
 */
public class MirrorSearchView extends SearchSpeechView {

    public MirrorSearchView(@NonNull SytarenMapView mapView) {
        super(mapView.getContext(), mapView);
    }

    @Override
    public int getPageVoiceType() {
        return VOICE_PAGE_CAR;
    }
}
