package net.sytaren.baidumap.view.mirror;

import androidx.annotation.NonNull;

import net.sytaren.baidumap.bridge.EngineBaiduBridge;
import net.sytaren.baidumap.view.SearchSpeechView;
import net.sytaren.baidumap.view.SytarenMapView;

/**
 * The car screen's search page over the map. The car has no keyboard of its own: the keyword box
 * opens the app's input on the car. Places are picked on the car, by voice or touch.
 */
public class MirrorSearchView extends SearchSpeechView {

    public MirrorSearchView(@NonNull SytarenMapView mapView) {
        super(mapView.getContext(), mapView);
    }

    @Override
    public int getPageVoiceType() {
        return VOICE_PAGE_CAR;
    }

    @Override
    protected void openKeyboard() {
        EngineBaiduBridge.getImpl().openAppInputKeyboardInCar(keywordView);
    }

    @Override
    protected void closeKeyboard() {
        EngineBaiduBridge.getImpl().closeAppInputKeyboardInCar();
    }
}
