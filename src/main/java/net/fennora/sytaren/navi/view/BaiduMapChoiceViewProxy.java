package net.fennora.sytaren.navi.view;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.bridge.BMapBridge;
import net.fennora.sytaren.bridge.VoiceBridge;
import net.fennora.sytaren.common.inter.SpeechChoiceActionListener;
import net.fennora.sytaren.speech.inter.IVoiceView;
import net.fennora.sytaren.utils.L;
import net.sytaren.baidumap.view.SearchSpeechView;

/**
 * Stands for the Baidu map's search page in a voice session: while it is registered, the places the
 * speech offers, the spoken pick and the page turns go to the search page on top of the map. The
 * listening and answer states are the voice page's, not the map's: they are only logged.
 */
public class BaiduMapChoiceViewProxy implements SpeechChoiceActionListener, IVoiceView {
    private static final String TAG = "BaiduMapChoiceViewProxy";
    private static final BaiduMapChoiceViewProxy proxy = new BaiduMapChoiceViewProxy();

    public static BaiduMapChoiceViewProxy getProxy() {
        return proxy;
    }

    public void registerSpeechChoiceAction() {
        VoiceBridge.getImpl().registerSpeechChoiceAction(this);
    }

    public void unRegisterSpeechChoiceAction() {
        VoiceBridge.getImpl().unRegisterMulSpeechChoiceAction(this);
    }

    @Override
    public int getPageVoiceType() {
        SearchSpeechView view = SearchSpeechView.getShown();
        return view == null ? 0 : view.getPageVoiceType();
    }

    @Override
    public void supportAction(String rawText, String tts, Object customItem, List entries, int refreshPage, int selectedIndex) {
        SearchSpeechView view = SearchSpeechView.getShown();
        L.d(TAG, "supportAction " + rawText + " view=" + view);
        if (view == null) {
            return;
        }
        if (entries != null && !entries.isEmpty()) {
            List<BMapBridge.SuggestionInfo> places = new ArrayList<>();
            for (Object entry : entries) {
                if (entry instanceof BMapBridge.SuggestionInfo) {
                    places.add((BMapBridge.SuggestionInfo) entry);
                } else {
                    BMapBridge.SuggestionInfo place = new BMapBridge.SuggestionInfo();
                    place.setKey(String.valueOf(entry));
                    places.add(place);
                }
            }
            view.showResults(places);
        }
        if (refreshPage > 0) {
            view.turnPage(refreshPage, 0);
        }
        if (selectedIndex >= 0) {
            view.select(selectedIndex);
        }
    }

    @Override
    public int refreshMultiDialog(int page, int offset) {
        SearchSpeechView view = SearchSpeechView.getShown();
        return view == null ? -1 : view.turnPage(page, offset);
    }

    @Override
    public void resetMultiDialog() {
        refreshMultiDialog(0, 0);
    }

    /** -2: nothing picked, the list closes. */
    @Override
    public void speechSelect(int index) {
        SearchSpeechView view = SearchSpeechView.getShown();
        if (view == null) {
            return;
        }
        if (index == -2) {
            view.close();
        } else {
            view.select(index);
        }
    }

    @Override
    public void onInit() {
        L.d(TAG, "onInit");
    }

    @Override
    public void onDestroy() {
        L.d(TAG, "onDestroy");
    }

    @Override
    public void monitoring(int volume) {
    }

    @Override
    public void monitorSelect(boolean select) {
    }

    @Override
    public void recognizing() {
    }

    @Override
    public void recognizedSuccess(String text) {
        L.d(TAG, "recognizedSuccess " + text);
    }

    @Override
    public void recognized(String text, int code) {
        L.d(TAG, "recognized " + text + " " + code);
    }

    @Override
    public void onlyReadAction(String tts) {
        L.d(TAG, "onlyReadAction " + tts);
    }

    @Override
    public void unsupportAction(String rawText, String tts, int code, String tip) {
        L.d(TAG, "unsupportAction " + rawText + " " + code);
    }

    @Override
    public void hiddenSpeechImage() {
    }

    @Override
    public void dismissMyDialog() {
        L.d(TAG, "dismissMyDialog");
    }

    @Override
    public void actionComplete(boolean complete) {
        L.d(TAG, "actionComplete " + complete);
    }
}
