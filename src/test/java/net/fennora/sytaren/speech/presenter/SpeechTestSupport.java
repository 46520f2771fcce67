package net.fennora.sytaren.speech.presenter;

import android.app.Activity;

import com.amap.apis.utils.core.api.AMapUtilCoreApi;
import com.example.amap_flutter_search.AmapFlutterSearchPlugin;
import com.galvato.miaokong.Start;
import com.galvato.miaokong.start.ProjectionJobs;
import com.galvato.miaokong.start.SpeechJobs;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.voice.record.Recorder;
import net.fennora.sytaren.navi.database.dao.UserDestinationsDao;
import net.fennora.sytaren.navi.database.model.Destination;
import net.fennora.sytaren.navi.layer.AMapLayer;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_SWITCH_TO_APP_PAGE;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.txz.TxzMVW;

import java.lang.reflect.Field;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import standin.amap.AMapWebServer;
import standin.carlink.HeadUnit;

/** The steps of the voice session's list and page-word jobs (SpeechJobs and VoiceSessionListTest run them). */
public final class SpeechTestSupport {

    private SpeechTestSupport() {
    }

    /**
     * For a job's test, on a fresh start (the speech engine, presenters and processors made again, as a new
     * process makes them): the car linked naming the TXZ engine and the voice text, the voice helper started by
     * the app coming back to the front, the car screen up.
     */
    public static HeadUnit carWithVoice(Activity home) throws Exception {
        Field engine = EngineManager.class.getDeclaredField("engine");
        engine.setAccessible(true);
        engine.set(EngineManager.getInstance(), null);
        EngineManager.getInstance().setSlaverFistInit(false);
        for (Class<?> c : new Class<?>[]{MVWPresenter.class, VoicePresenter.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        TxzMVW.getInstance().release();
        Recorder.instance = null;
        SpeechJobs.listen();
        HeadUnit car = SpeechJobs.linkCar(home, ECP_C2P_CLIENT_INFO.ECP_SUPPORT_FUNCTION_VR_TEXT, ECP_C2P_CLIENT_INFO.ECP_SPEECH_ENGINE_TXZ);
        SpeechJobs.voiceHelper(home);
        try {
            ProjectionJobs.carScreen(home);
        } catch (IllegalStateException slow) {
            // under a full test run's load the first projection may not come up in time: the car projects again
            ProjectionJobs.carLeaves();
            ProjectionJobs.carScreen(home);
        }
        return car;
    }

    /**
     * After a job's test: the car screen, the microphone, the car link and the SDK go; the program has handled
     * the car's leaving (its releases run up to a second later) before the next test links a car.
     */
    public static void carLeaves(HeadUnit car) throws Exception {
        ProjectionJobs.carLeaves();
        SpeechJobs.stopListening();
        if (car != null) {
            car.close();
            SpeechJobs.waitFor(() -> !PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().isConnecting());
        }
        long end = System.currentTimeMillis() + 1500;
        SpeechJobs.waitFor(() -> System.currentTimeMillis() > end);
        Start.stopSdk();
    }

    /** The session listens again (its list is open), or has ended. */
    static boolean listeningOrClosed(VoicePresenter presenter) {
        return !presenter.isAlive() || (EngineManager.getASR().isASR()
                && !TTSPresenter.getPresenter(MainApplication.getInstance()).isSpeaking());
    }

    /**
     * The privacy terms and the key that Dart hands AMap's search through the amap_flutter_search channel, as the
     * host app does at its start.
     */
    static void agreeAMapTerms(Activity home) {
        FlutterEngine engine = new FlutterEngine(home.getApplicationContext());
        try {
            engine.getPlugins().add(new AmapFlutterSearchPlugin());
            Start.callDart(engine.getDartExecutor(), "amap_flutter_search", "updatePrivacyStatement",
                    Map.of("hasContains", true, "hasShow", true, "hasAgree", true));
            Start.callDart(engine.getDartExecutor(), "amap_flutter_search", "setApiKey", Map.of("android", "test-key"));
        } finally {
            engine.destroy();
        }
    }

    /**
     * "把家设为人民公园" on the car's voice page: AMap's POI search (its web server's stand-in, holding two such
     * parks) finds both, the voice page offers them, a choice beyond the list asks again, a turn with nothing
     * heard listens again, "第二个" stores the second as home.
     */
    public static String multiSelect(Activity home, HeadUnit car) throws Exception {
        AMapWebServer server = new AMapWebServer();
        server.put(new AMapWebServer.Place("人民公园东门", "公园", 39.9, 116.3, "北京市", "北京市", "010", "西城区",
                "110102", "东路1号"));
        server.put(new AMapWebServer.Place("人民公园西门", "公园", 39.8, 116.4, "北京市", "北京市", "010", "西城区",
                "110102", "西路2号"));
        server.put(new AMapWebServer.Place("中山公园", "公园", 39.91, 116.39, "北京市", "北京市", "010", "东城区",
                "110101", "中华路"));
        AMapUtilCoreApi.setNetProxy((host, path) -> host.endsWith(".amap.com") ? server.hostAndPort() : null);
        agreeAMapTerms(home);
        try {
            VoicePresenter presenter = SpeechJobs.openSession(car);
            SpeechJobs.say("把家设为人民公园");
            SpeechJobs.waitFor(() -> presenter.isMultiSelect() && listeningOrClosed(presenter));
            String offered = SpeechJobs.voicePage();
            StringBuilder seen = new StringBuilder("the voice page shows \"").append(offered).append("\"");
            SpeechJobs.say("第三个");
            SpeechJobs.waitFor(() -> !SpeechJobs.voicePage().equals(offered) && listeningOrClosed(presenter));
            seen.append("; 第三个: \"").append(SpeechJobs.voicePage()).append("\"");
            // the turn ends with nothing heard: the engine answers an error and the list listens again
            EngineManager.getASR().endASR();
            seen.append("; nothing heard: listens again ").append(SpeechJobs.waitFor(() -> presenter.isAlive()
                    && EngineManager.getASR().isASR() && !TTSPresenter.getPresenter(home).isSpeaking()));
            SpeechJobs.say("第二个");
            SpeechJobs.waitFor(() -> !presenter.isAlive() && UserDestinationsDao.get().queryItem(home, UserDestinationsDao.TYPE_HOME) != null);
            Destination stored = UserDestinationsDao.get().queryItem(home, UserDestinationsDao.TYPE_HOME);
            return seen.append("; 第二个: home stored ").append(stored == null ? "nothing" : stored.name + " at " + stored.longitude)
                    .append("; the server was asked ").append(server.paths.stream().filter(p -> p.startsWith("/v5/place")).count())
                    .append(" search").toString();
        } finally {
            AMapUtilCoreApi.setNetProxy(null);
            server.stop();
        }
    }

    /**
     * The car's map (its page 1 opens the AMap page on the car screen) answers its words said on the car's voice
     * page: "放大地图" and "缩小地图" zoom it (the map page takes them and the session answers), a word it has
     * none for is not taken.
     */
    public static String mapWords(HeadUnit car) throws Exception {
        car.sendJson(ECP_C2P_SWITCH_TO_APP_PAGE.CMD, "{\"appId\":0,\"pageId\":1}");
        SpeechJobs.waitFor(() -> LayerManager.get().getTopExcludeSpeech() instanceof AMapLayer);
        Layer top = LayerManager.get().getTopExcludeSpeech();
        StringBuilder seen = new StringBuilder("the car shows " + (top == null ? null : top.getClass().getSimpleName()));
        for (String word : new String[]{"放大地图", "缩小地图", "打开路况"}) {
            String answer = SpeechJobs.saySession(car, word);
            seen.append("; ").append(word).append(": ").append(answer.isEmpty() ? "not taken" : "answered \"" + answer + "\"");
        }
        return seen.toString();
    }
}
