package com.galvato.miaokong.start;

import android.app.Activity;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.galvato.miaokong.Start;

import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.mirror.VirtualScreenRootManager;
import net.fennora.sytaren.common.base.mirror.VirtualScreenRootView;
import net.fennora.sytaren.music.MusicTestSupport;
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
        try {
            VirtualScreenRootView root = carScreen(home);
            System.out.println("[music] containers from the car's page commands: " + MusicTestSupport.containersFromCar(car));
            Start.printScreen(root, "  ");
        } finally {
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
