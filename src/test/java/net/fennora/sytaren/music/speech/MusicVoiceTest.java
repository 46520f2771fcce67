package net.fennora.sytaren.music.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.galvato.miaokong.start.PhoneJobs;
import com.galvato.miaokong.start.SpeechJobs;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.music.MusicTestSupport;
import net.fennora.sytaren.music.ui.mirror.layer.LocalMusicFragmentLayer;
import net.fennora.sytaren.music.ui.mirror.layer.MusicPlayingLayer;
import net.fennora.sytaren.music.ui.mirror.radio.RadioMusicFragmentLayer;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.presenter.SpeechTestSupport;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.carlink.HeadUnit;

/** Music voice commands: the words SlaverNewMusic knows reach the music player and the radio page. */
@RunWith(RobolectricTestRunner.class)
public class MusicVoiceTest {
    @Before
    public void setUp() throws Exception {
        MusicTestSupport.reset();
    }

    @After
    public void tearDown() {
        LayerManager.get().releasePhoneImpl();
    }

    @Test
    public void musicWordsOnTheCarsVoicePagePauseAndPlayTheLocalPlayer() throws Exception {
        HeadUnit car = null;
        try {
            car = SpeechTestSupport.carWithVoice(PhoneJobs.openHome(MainApplication.getInstance()));
            assertEquals("playing a; 关闭音乐: playing false; 播放本地音乐: playing true local a", SpeechJobs.musicWords(car));
        } finally {
            SpeechTestSupport.carLeaves(car);
        }
    }

    @Test
    public void aSongQQMusicHoldsPlaysThereAndOneItLacksInLocalMusic() throws Exception {
        assertEquals("播放Song B: QQ Music plays \"Song B\"; 播放晴天: local music plays \"晴天\"", MusicTestSupport.songsByVoice(MusicTestSupport.qqMusicApp()));
    }

    @Test
    public void openPlayerWordOnALocalMusicContainerOpensTheNowPlayingPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayerManagerImpl stack = SettingsTestSupport.phoneStack(activity);
        MusicTestSupport.playLocal(60, "a");
        stack.add(new LocalMusicFragmentLayer());
        assertTrue(((LocalMusicFragmentLayer) stack.getTop()).mvwSuccess("打开播放器", null));
        assertTrue(MusicTestSupport.await(() -> stack.getTop() instanceof MusicPlayingLayer));
    }

    @Test
    public void radioWordOpensTheRadioPage() throws Exception {
        shadowOf(MainApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayerManagerImpl stack = SettingsTestSupport.phoneStack(activity);
        SlaverNewMusic music = new SlaverNewMusic(activity);
        SRData data = new SRData();
        data.setRawText("听电台的网络台");
        // the session hands music texts over with fromVoice true, which SlaverNewMusic leaves alone; the
        // other path (false) is the one it routes
        VoiceSlaver.ProcessResult result = music.process(data, false);

        assertEquals(VoiceSlaver.ProcessResultCode.Succeed, result.getResult());
        assertEquals("网络台", music.model.getKeyWord());
        assertTrue(music.model.containAction(512));
        result.doAction();
        assertTrue(MusicTestSupport.await(() -> stack.getTopExcludeSpeech() instanceof RadioMusicFragmentLayer));
    }
}
