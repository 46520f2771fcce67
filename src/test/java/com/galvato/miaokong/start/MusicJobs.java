package com.galvato.miaokong.start;

import android.app.Activity;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.View;

import com.galvato.miaokong.Start;
import com.tencent.qqmusic.third.api.QQMusicApiService;
import com.ximalaya.ting.android.opensdk.server.XmlyApiServer;

import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.mirror.VirtualScreenRootManager;
import net.fennora.sytaren.common.base.mirror.VirtualScreenRootView;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.music.MusicTestSupport;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.ui.mirror.MusicFragmentLayer;
import net.fennora.sytaren.music.ui.mirror.xmly.alubumlist.XmlyAlbumListLayer;
import net.fennora.sytaren.test.TestMediaProjectService;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import standin.carlink.HeadUnit;

/** music: the jobs of the music part, driven from the running phone home with the stand-in head unit linked. */
public class MusicJobs {
    static TestMediaProjectService projection;

    public static void run(Activity home) throws Exception {
        MusicTestSupport.reset();
        if (System.getProperty("music.log") != null) org.robolectric.shadows.ShadowLog.stream = new java.io.PrintStream(new java.io.FileOutputStream("/tmp/s5music-logcat.txt"));
        HeadUnit car = Start.linkCar(home);
        XmlyApiServer xmly = null;
        try {
            VirtualScreenRootView root = carScreen(home);
            System.out.println("[music] containers from the car's page commands: " + MusicTestSupport.containersFromCar(car));
            System.out.println("[music] local music, the car's page 14: " + MusicTestSupport.localMusic(() -> MusicTestSupport.carPage(car, 14)));
            Start.screenshot(home, "music-local");
            System.out.println("[music] now playing, the car's page 2: " + MusicTestSupport.nowPlaying(() -> MusicTestSupport.carPage(car, 2)));
            System.out.println("[music] audio focus: " + MusicTestSupport.audioFocus());
            System.out.println("[music] music info to the car: " + MusicTestSupport.musicToCar(car));
            MusicTestSupport.reset();
            QQMusicApiService qq = MusicTestSupport.qqMusicApp();
            MusicPlayingManager.get().getMusicPlaying().checkAndSetMusicType("qplay");
            System.out.println("[music] QQ Music, the car's page 2: " + MusicTestSupport.qqMusic(qq, () -> MusicTestSupport.carPage(car, 2)));
            xmly = MusicTestSupport.xmlyServer(60);
            System.out.println("[music] Ximalaya, the car's page 11 and an album opened in it: " + MusicTestSupport.xmlyAlbumPage(xmly, () -> {
                MusicFragmentLayer container = (MusicFragmentLayer) MusicTestSupport.carPage(car, 11);
                container.getFragmentLayerManager().add(new XmlyAlbumListLayer(), MusicTestSupport.xmlyAlbum());
                ShadowLooper.idleMainLooper();
                return container.getFragmentLayerManager().getTop();
            }));
            System.out.println("[music] radio, the car's page 13: " + MusicTestSupport.radio(xmly, () -> MusicTestSupport.carPage(car, 13)));
            View top = LayerManager.get().getTop().getView();
            System.out.println("[music] the car's screen shows (" + top.getVisibility() + "," + root.getVisibility() + "):");
            Start.printScreen(root, "  ");
        } finally {
            if (xmly != null) {
                xmly.stop();
            }
            carLeaves();
            car.close();
            MusicTestSupport.reset();
        }
    }

    /** The car projects its screen (the project's own TestMediaProjectService as the car); returns the car root. */
    public static VirtualScreenRootView carScreen(Activity home) throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 800, 480);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("phone.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build()).build());
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(800 * 480 * 3 / 2, 800 * 480 * 3 / 2,
                (in, out) -> out.put(in)));
        for (int i = 0; i < 150 && !MediaProjectService.getInstance().startListener(false); i++) {
            Thread.sleep(100);
        }
        projection = new TestMediaProjectService(home.getApplicationContext());
        new Thread(() -> projection.startMediaProjectConnection((byte) 0, (byte) 1, (short) 800, (short) 480)).start();
        VirtualScreenRootView root = null;
        for (int i = 0; i < 300 && (root = VirtualScreenRootManager.get().getVirtualScreenRootView(0)) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return root;
    }

    /** The car closes its projection. */
    public static void carLeaves() throws InterruptedException {
        if (projection != null) {
            projection.mQuit.set(true);
        }
        MediaProjectService.getInstance().releaseSocket();
        for (int i = 0; i < 100 && ActivityBridge.getImpl().getPresentation() != null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
