package net.sytaren.baidumap.view;

import androidx.annotation.NonNull;

/**
 * The car screen's list of places found by speech over the map: picked by voice or touch on the
 * car, like the phone's.
 */
public class MirrorCarSearchSpeechView extends SearchSpeechView {

    public MirrorCarSearchSpeechView(@NonNull SytarenMapView mapView) {
        super(mapView.getContext(), mapView);
        keywordView.setVisibility(GONE);
    }

    @Override
    public int getPageVoiceType() {
        return VOICE_PAGE_CAR;
    }
}
