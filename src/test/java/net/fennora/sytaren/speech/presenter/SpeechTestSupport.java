package net.fennora.sytaren.speech.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItemV2;

import net.fennora.sytaren.bridge.VoiceBridge;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.SpeechContainer;
import net.fennora.sytaren.common.inter.SpeechChoiceActionListener;
import net.fennora.sytaren.navi.database.dao.UserDestinationsDao;
import net.fennora.sytaren.navi.database.model.Destination;
import net.fennora.sytaren.navi.speech.SlaverNavAction;
import net.fennora.sytaren.navi.speech.SlaverUpdateHomeAddress;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.speech.inter.IVoiceView;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.mvw.MVWListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The steps of the voice session's list and page-word jobs (SpeechJobs and VoiceSessionListTest run them). */
public final class SpeechTestSupport {

    private SpeechTestSupport() {
    }

    static SRData said(String text) {
        SRData data = new SRData();
        data.setRawText(text);
        return data;
    }

    /**
     * "把家设为人民公园": the search finds two places, the list goes to the registered choice page,
     * a choice beyond it asks again, "第二个" stores the second as home.
     */
    public static String multiSelect(Context app) {
        List<PoiItemV2> found = Arrays.asList(
                new PoiItemV2("a", new LatLonPoint(39.9, 116.3), "人民公园东门", "东路1号"),
                new PoiItemV2("b", new LatLonPoint(39.8, 116.4), "人民公园西门", "西路2号"));
        // AMap's POI search (online) answers with the two places above
        SlaverUpdateHomeAddress home = new SlaverUpdateHomeAddress(app) {
            @NonNull
            @Override
            protected List<PoiItemV2> search(@NonNull String keyword) {
                return keyword.equals("人民公园") ? found : new ArrayList<>();
            }
        };
        VoiceSession session = new VoiceSession(app);
        session.addProcessor(home);
        StringBuilder seen = new StringBuilder();
        VoiceSlaver.ProcessResult list = session.asrSuccess(said("把家设为人民公园"), false);
        seen.append(list.getResult()).append(" of ").append(((List<?>) list.getObject()).size());

        // the session hands the list to its view; with no speech page up, the registered choice page shows it
        Object[] shown = new Object[1];
        Object choicePage = Proxy.newProxyInstance(IVoiceView.class.getClassLoader(),
                new Class<?>[]{IVoiceView.class, SpeechChoiceActionListener.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "supportAction":
                            shown[0] = args[3];
                            return null;
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        default:
                            return method.getReturnType() == int.class ? 0 : null;
                    }
                });
        VoiceBridge.getImpl().registerSpeechChoiceAction((SpeechChoiceActionListener) choicePage);
        VoiceStateProxy.get().supportAction("把家设为人民公园", null, null, (List) list.getObject(), 0, -1);
        VoiceBridge.getImpl().unRegisterMulSpeechChoiceAction((SpeechChoiceActionListener) choicePage);
        seen.append(", choice page shows the list ").append(shown[0] == found);
        seen.append(", 第三个: ").append(session.asrSuccess(said("第三个"), true).getResult());
        VoiceSlaver.ProcessResult chosen = session.asrSuccess(said("第二个"), true);
        Destination stored = UserDestinationsDao.get().queryItem(app, UserDestinationsDao.TYPE_HOME);
        return seen.append(", 第二个: ").append(chosen.getResult()).append(" \"").append(chosen.getTTS())
                .append("\", home stored ").append(stored.name).append(" at ").append(stored.longitude).toString();
    }

    /** Stands in for a map layer of the navigation part: the words it answers, and what it heard. */
    static class MapPage extends Layer implements MVWListener {
        final List<String> heard = new ArrayList<>();

        @Override public int getLayoutId() { return 0; }
        @Override public int containerId() { return 0; }
        @NonNull @Override public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
            return new View(parent.getContext());
        }
        @Override public List<String> getMvwWords() { return Arrays.asList("3D模式", "放大地图"); }
        @Override public boolean mvwSuccess(String word, IProcessInterceptor interceptor) {
            heard.add(word);
            return getMvwWords().contains(word);
        }
    }

    /** With a map page shown on the phone, the words said in a session reach it; one it does not answer is not claimed. */
    public static String mapWords(Activity home) {
        SpeechContainer screen = new SpeechContainer(home);
        LayerManager.get().setPhoneImpl(screen.getLayerManager());
        MapPage map = new MapPage();
        LayerManager.get().add(map);
        try {
            VoiceSession session = new VoiceSession(home);
            session.addProcessor(new SlaverNavAction());
            VoiceSlaver.ProcessResult result = session.asrSuccess(said("放大地图"), false);
            VoiceSlaver.ProcessResult other = session.asrSuccess(said("讲个笑话"), false);
            return "放大地图: " + result.getResult() + ", the map page heard " + map.heard + "; 讲个笑话: " + other.getResult();
        } finally {
            LayerManager.get().releasePhoneImpl();
        }
    }
}
