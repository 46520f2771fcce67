package net.sytaren.baidumap.view;

import androidx.annotation.NonNull;

/**
 * The car screen's list of places over the map (its history or favourites, or the places a voice
 * session offers), without a keyword box: picked by voice or touch on the car.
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

    /** No keyword box: no keyboard to close. */
    @Override
    protected void closeKeyboard() {
    }
}
