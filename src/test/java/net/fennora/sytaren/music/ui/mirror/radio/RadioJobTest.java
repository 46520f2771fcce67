package net.fennora.sytaren.music.ui.mirror.radio;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ximalaya.ting.android.opensdk.server.XmlyApiServer;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.music.MusicTestSupport;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.txz.TxzProcessInterceptor;
import net.fennora.sytaren.speech.txz.TxzShowingObject;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Radio against the Ximalaya stand-in: the provinces listed; the stations asked for with the build's empty Ximalaya keys fail the signing. */
@RunWith(RobolectricTestRunner.class)
public class RadioJobTest {
    private XmlyApiServer server;

    @Before
    public void setUp() throws Exception {
        MusicTestSupport.reset();
        server = MusicTestSupport.xmlyServer(60);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheProvincesButNoStationIsSigned() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayerManagerImpl stack = SettingsTestSupport.phoneStack(activity);
        MusicTestSupport.radio(server, () -> {
            stack.add(new RadioMusicFragmentLayer());
            return stack.getTop();
        });
    }

    @Test
    public void aProvinceNamedByVoiceInLandscapeOpensItsStations() throws Exception {
        LayerManagerImpl radio = openProvincesInLandscape();
        ProvinceRadioLayer provinces = (ProvinceRadioLayer) radio.getTop();
        // the word the page offers for 广东
        assertTrue(provinces.mvwSuccess(provinces.getMvwWords().get(18), null));
        assertTrue(MusicTestSupport.await(() -> radio.getTop() instanceof RadioLayer));
    }

    @Test
    public void underTxzAProvinceTheEngineNamesOpensItsStations() throws Exception {
        // the car names the TXZ engine
        PXCForCar pxc = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        ECP_C2P_CLIENT_INFO before = pxc.mClientInfo;
        ECP_C2P_CLIENT_INFO info = new ECP_C2P_CLIENT_INFO(null);
        info.supportSpeechEngine = ECP_C2P_CLIENT_INFO.ECP_SPEECH_ENGINE_TXZ;
        pxc.mClientInfo = info;
        try {
            LayerManagerImpl radio = openProvincesInLandscape();
            ProvinceRadioLayer provinces = (ProvinceRadioLayer) radio.getTop();
            // the page's words fetched after its resume, then the engine hands back a registered name
            provinces.getMvwWords();
            JsonObject named = new JsonObject();
            named.addProperty("name", "广东");
            assertTrue(provinces.mvwSuccess("广东", new TxzProcessInterceptor(new TxzShowingObject(named), false, null)));
            assertTrue(MusicTestSupport.await(() -> radio.getTop() instanceof RadioLayer));
        } finally {
            pxc.mClientInfo = before;
        }
    }

    /** The radio page's layer stack with its province list opened from the kinds list, in landscape. */
    private static LayerManagerImpl openProvincesInLandscape() throws Exception {
        RuntimeEnvironment.setQualifiers("+land");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayerManagerImpl stack = SettingsTestSupport.phoneStack(activity);
        stack.add(new RadioMusicFragmentLayer());
        LayerManagerImpl radio = ((RadioMusicFragmentLayer) stack.getTop()).getFragmentLayerManager();
        RecyclerView kinds = radio.getTop().getView().findViewById(R.id.layer_xmly_main_recycle_view);
        assertTrue(MusicTestSupport.await(() -> kinds.getLayoutManager() != null));
        MusicTestSupport.layOut(kinds);
        kinds.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(MusicTestSupport.await(() -> radio.getTop() instanceof ProvinceRadioLayer));
        ShadowLooper.idleMainLooper();
        return radio;
    }
}
