package com.galvato.miaokong.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.galvato.miaokong.Start;
import com.tencent.qqmusic.third.api.QQMusicApiService;
import com.ximalaya.ting.android.opensdk.server.XmlyApiServer;

import net.fennora.sytaren.common.SendMusicInfoManager;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.VirtualScreenRootView;
import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.ec.music.IMusicControlManager;
import net.fennora.sytaren.ec.music.MusicInfo;
import net.fennora.sytaren.ec.music.MusicInfoStatusCallback;
import net.fennora.sytaren.music.MusicTestSupport;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicServiceManager;
import net.fennora.sytaren.sdk_communication.MultifunctionKey;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_MUSIC_INFO;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.carlink.HeadUnit;

/** music: the jobs of the music part, driven from the running phone home with the stand-in head unit linked. */
public class MusicJobs {
    public static void run(Activity home) throws Exception {
        HeadUnit car = Start.linkCar(home);
        XmlyApiServer xmly = null;
        try {
            // first, on the player that the car link's start (EcManager.init) gave its music control
            System.out.println("[music] the host's music card: " + musicCard(car));
            MusicTestSupport.reset();
            VirtualScreenRootView root = ProjectionJobs.carScreen(home);
            System.out.println("[music] containers from the car's page commands: " + MusicTestSupport.containersFromCar(car));
            System.out.println("[music] Ximalaya play history: " + MusicTestSupport.playHistory());
            System.out.println("[music] local music, the car's page 14: " + MusicTestSupport.localMusic(() -> MusicTestSupport.carPage(car, 14)));
            System.out.println("[music] now playing, the car's page 2: " + MusicTestSupport.nowPlaying(() -> MusicTestSupport.carPage(car, 2)));
            System.out.println("[music] audio focus: " + MusicTestSupport.audioFocus());
            System.out.println("[music] music info to the car: " + MusicTestSupport.musicToCar(car));
            MusicTestSupport.reset();
            QQMusicApiService qq = MusicTestSupport.qqMusicApp();
            System.out.println("[music] QQ Music, the car's page 123: " + MusicTestSupport.qqMusic(qq, () -> MusicTestSupport.carPage(car, 123)));
            System.out.println("[music] QQ Music over Bluetooth: " + MusicTestSupport.qqMusicToCar(car, qq));
            System.out.println("[music] songs asked for by name, as the engine's understanding hands them to the music processor: " + MusicTestSupport.songsByVoice(qq));
            xmly = MusicTestSupport.xmlyServer(60);
            System.out.println("[music] Ximalaya, the car's page 11: " + MusicTestSupport.xmly(xmly, () -> MusicTestSupport.carPage(car, 11)));
            System.out.println("[music] radio, the car's page 13: " + MusicTestSupport.radio(xmly, () -> MusicTestSupport.carPage(car, 13)));
            System.out.println("[music] the car's screen ends on " + LayerManager.get().getTop().getClass().getSimpleName()
                + " (" + root.getClass().getSimpleName() + ")");
        } finally {
            if (xmly != null) {
                xmly.stop();
            }
            ProjectionJobs.carLeaves();
            car.close();
            MusicTestSupport.reset();
        }
    }

    /**
     * The host's music card on the music control that EcManager hands out, with the car linked and three local
     * tracks (a, b, c): what its info callback hears as the card plays, skips and pauses; the info it sends the car;
     * the car's next key, through the control's event callback; the current source; play/pause with the list emptied.
     */
    public static String musicCard(HeadUnit car) throws Exception {
        IMusicControlManager control = EcManager.getMusicControlManager();
        List<String> heard = new CopyOnWriteArrayList<>();
        control.setMusicInfoCallback(new MusicInfoStatusCallback() {
            @Override
            public void onPlay(@NonNull MusicInfo musicInfo) {
                heard.add("onPlay " + musicInfo.getTitle());
            }

            @Override
            public void onPause(@NonNull MusicInfo musicInfo) {
                heard.add("onPause " + musicInfo.getTitle());
            }

            @Override
            public void onPlayListEmpty() {
                heard.add("onPlayListEmpty");
            }
        });
        String local = SendMusicInfoManager.SOURCE_EC;
        try {
            MusicPlaying playing = MusicTestSupport.playLocal(60, "a", "b", "c");
            String seen = "a plays: " + hear(heard, "onPlay a");
            control.next(local);
            seen += "; next: " + hear(heard, "onPlay b");
            car.received.clear();
            control.sendMusicInfo2Car();
            seen += ", sent to the car: ECP_P2C_MUSIC_INFO " + MusicTestSupport.awaitCar(car, new ArrayList<>(), ECP_P2C_MUSIC_INFO.CMD, "{\"title\":\"b\",\"status\":1");
            // paused while b still buffers, the player's late buffering state reads as playing
            MusicTestSupport.await(MusicServiceManager.get()::isPlayingWithoutBuffing);
            control.playOrPause(local);
            seen += "; play/pause: " + hear(heard, "onPause b");
            long keys = nextEvents();
            CarlinkJobs.wheelKey(car, MultifunctionKey.ECP_BTN_KEY_MEDIA_NEXT);
            seen += "; the car's next key: " + hear(heard, "onPlay c");
            assertTrue("the car's next key passed the music control by", nextEvents() > keys);
            seen += " (the control's onNextEvent); current source " + SendMusicInfoManager.getInstance().getCurrentMusicSource();
            playing.setAudioInfoList(Collections.emptyList());
            control.playOrPause(local);
            return seen + "; list emptied, play/pause: " + hear(heard, "onPlayListEmpty");
        } finally {
            control.setMusicInfoCallback(null);
            MusicServiceManager.get().pause("job end");
            MusicTestSupport.await(() -> !MusicServiceManager.get().isPlaying());
        }
    }

    /** Waits until the music control's info callback heard what, since the last step; returns it. */
    private static String hear(List<String> heard, String what) throws InterruptedException {
        assertTrue("the music card heard only " + heard, MusicTestSupport.await(() -> heard.contains(what)));
        heard.clear();
        return what;
    }

    /** The music control's car key events so far (its log lines). */
    private static long nextEvents() {
        return ShadowLog.getLogsForTag("MusicControlManager").stream().filter(log -> log.msg.startsWith("onNextEvent()")).count();
    }
}
