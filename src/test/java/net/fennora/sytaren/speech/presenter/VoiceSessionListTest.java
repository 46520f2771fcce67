package net.fennora.sytaren.speech.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What a voice session does with a text: lists to choose from, and words for the page shown. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSessionListTest {

    static SRData said(String text) {
        SRData data = new SRData();
        data.setRawText(text);
        return data;
    }

    @Test
    public void severalPlacesAreOfferedAndTheChosenOneBecomesHome() {
        Context app = RuntimeEnvironment.getApplication();
        List<PoiItemV2> found = Arrays.asList(
                new PoiItemV2("a", new LatLonPoint(39.9, 116.3), "人民公园东门", "东路1号"),
                new PoiItemV2("b", new LatLonPoint(39.8, 116.4), "人民公园西门", "西路2号"));
        // AMap's POI search (online) answers with the two places above
        SlaverUpdateHomeAddress home = new SlaverUpdateHomeAddress(app) {
            @NonNull
            @Override
            protected List<PoiItemV2> search(@NonNull String keyword) {
                assertEquals("人民公园", keyword);
                return found;
            }
        };
        VoiceSession session = new VoiceSession(app);
        session.addProcessor(home);

        VoiceSlaver.ProcessResult list = session.asrSuccess(said("把家设为人民公园"), false);
        assertSame(VoiceSlaver.ProcessResultCode.MultiSelect, list.getResult());
        assertSame(found, list.getObject());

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
        assertSame(found, shown[0]);
        VoiceBridge.getImpl().unRegisterMulSpeechChoiceAction((SpeechChoiceActionListener) choicePage);

        // a choice beyond the list asks again and keeps the list
        assertSame(VoiceSlaver.ProcessResultCode.TTS, session.asrSuccess(said("第三个"), true).getResult());

        VoiceSlaver.ProcessResult chosen = session.asrSuccess(said("第二个"), true);
        assertSame(VoiceSlaver.ProcessResultCode.Succeed, chosen.getResult());
        assertEquals("家的地址已设为人民公园西门", chosen.getTTS());
        Destination stored = UserDestinationsDao.get().queryItem(app, UserDestinationsDao.TYPE_HOME);
        assertEquals("人民公园西门", stored.name);
        assertEquals(116.4, stored.longitude, 1e-6);
    }

    /** Stands in for the map layers of the navigation part: the words it answers, and what it heard. */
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

    @Test
    public void mapWordsSaidInASessionReachTheMapPageShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpeechContainer screen = new SpeechContainer(activity);
        LayerManager.get().setPhoneImpl(screen.getLayerManager());
        MapPage map = new MapPage();
        LayerManager.get().add(map);
        try {
            VoiceSession session = new VoiceSession(activity);
            session.addProcessor(new SlaverNavAction());
            VoiceSlaver.ProcessResult result = session.asrSuccess(said("放大地图"), false);
            assertSame(VoiceSlaver.ProcessResultCode.Succeed, result.getResult());
            assertEquals(Arrays.asList("放大地图"), map.heard);
            // a word the page does not answer is not claimed
            assertSame(VoiceSlaver.ProcessResultCode.None, session.asrSuccess(said("讲个笑话"), false).getResult());
        } finally {
            LayerManager.get().releasePhoneImpl();
        }
    }
}
