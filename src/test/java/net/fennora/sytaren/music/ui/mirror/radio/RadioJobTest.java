package net.fennora.sytaren.music.ui.mirror.radio;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.android.opensdk.server.XmlyApiServer;

import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.music.MusicTestSupport;
import net.fennora.sytaren.music.R;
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
        ProvinceRadioLayer provinces = (ProvinceRadioLayer) radio.getTop();
        ShadowLooper.idleMainLooper();
        // the word the page offers for 广东
        assertTrue(provinces.mvwSuccess(provinces.getMvwWords().get(18), null));
        assertTrue(MusicTestSupport.await(() -> radio.getTop() instanceof RadioLayer));
    }
}
