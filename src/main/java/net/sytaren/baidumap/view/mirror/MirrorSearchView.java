package net.sytaren.baidumap.view.mirror;

import androidx.annotation.NonNull;

import net.sytaren.baidumap.bridge.EngineBaiduBridge;
import net.sytaren.baidumap.communication.DataInputManager;
import net.sytaren.baidumap.view.SearchSpeechView;
import net.sytaren.baidumap.view.SytarenMapView;

/**
 * The car screen's search page over the map. The car has no keyboard of its own: tapping the
 * keyword box opens the app's input on the car, whose search key searches here; the input closes
 * with the page. Places are picked on the car, by voice or touch.
 */
public class MirrorSearchView extends SearchSpeechView {
    private final DataInputManager.OnDataInputListener inputListener = new DataInputManager.OnDataInputListener() {
        @Override
        public void onCarNumCallBack(String carNumber, int engineCC) {
        }

        @Override
        public void onKeyboardSearchClick() {
            search(String.valueOf(keywordView.getText()));
        }
    };

    public MirrorSearchView(@NonNull SytarenMapView mapView) {
        super(mapView.getContext(), mapView);
        keywordView.setOnClickListener(v -> EngineBaiduBridge.getImpl().openAppInputKeyboardInCar(keywordView));
    }

    @Override
    public int getPageVoiceType() {
        return VOICE_PAGE_CAR;
    }

    @Override
    public void onShow() {
        super.onShow();
        DataInputManager.get().registerDataInputListener(inputListener);
    }

    @Override
    public void onClose() {
        super.onClose();
        DataInputManager.get().unregisterDataInputListener(inputListener);
        EngineBaiduBridge.getImpl().closeAppInputKeyboardInCar();
    }
}
