package com.galvato.miaokong.start;

import android.app.Activity;

import com.galvato.miaokong.Start;
import com.tencent.qqmusic.third.api.QQMusicApiService;
import com.ximalaya.ting.android.opensdk.server.XmlyApiServer;

import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.VirtualScreenRootView;
import net.fennora.sytaren.music.MusicTestSupport;

import standin.carlink.HeadUnit;

/** music: the jobs of the music part, driven from the running phone home with the stand-in head unit linked. */
public class MusicJobs {
    public static void run(Activity home) throws Exception {
        MusicTestSupport.reset();
        HeadUnit car = Start.linkCar(home);
        XmlyApiServer xmly = null;
        try {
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
}
