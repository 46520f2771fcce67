/*
 * Plays short navigation prompt sounds, keyed by an integer type (1, 100, 101 or 102), in two
 * ways. The constructor fills two asset path tables and hands loadSounds to a background thread,
 * which builds a SoundPool and loads one raw resource per type; onPlayRing later plays the loaded
 * sample for a type. getRingData instead reads the matching asset file into memory and returns its
 * bytes with sample, channel and format values, picking the table by EngineManager.isTxz(). The
 * same type keys index soundIds, pcmPaths and txzPcmPaths.
 */
package net.fennora.sytaren.navi.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.utils.L;

public class NaviRingPlayUtil {

    /**
     * Maps a type to the sample id that SoundPool.load returned for it; it stays empty until the
     * background load has run.
     */
    @NonNull
    public final SparseIntArray soundIds = new SparseIntArray();

    public SoundPool soundPool;
    @NonNull
    public final SparseArray<String> pcmPaths = new SparseArray<>();
    @NonNull
    public final SparseArray<String> txzPcmPaths;

    public NaviRingPlayUtil(Context context) {
        pcmPaths.put(1, "pcm/autoreroute.mp3");
        pcmPaths.put(100, "pcm/navi_warning.mp3");
        pcmPaths.put(101, "pcm/camera.mp3");
        pcmPaths.put(102, "pcm/edog_dingdong.mp3");

        txzPcmPaths = new SparseArray<>();
        txzPcmPaths.put(1, "txzpcm/autoreroute.mp3");
        txzPcmPaths.put(100, "txzpcm/navi_warning.mp3");
        txzPcmPaths.put(101, "txzpcm/camera.mp3");
        txzPcmPaths.put(102, "txzpcm/edog_dingdong.mp3");

        // Loading runs off the calling thread, so an early onPlayRing may find no pool or no id
        // and then plays nothing.
        CBThreadPoolExecutor.runOnSubThread(() -> loadSounds(context));
    }

    public final void loadSounds(Context context) {
        try {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(5).build();
            soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> L.d("NaviRingPlayUtil", "on load sound complete sampleId:" + sampleId +
                    " status: " + status));
            // Each load returns its sample id at once, but decoding finishes later and is reported
            // to the listener above; a play call before then may be silent.
            soundIds.put(1, soundPool.load(context, R.raw.autoreroute, 1));
            soundIds.put(100, soundPool.load(context, R.raw.navi_warning, 1));
            soundIds.put(101, soundPool.load(context, R.raw.camera, 1));
            soundIds.put(102, soundPool.load(context, R.raw.edog_dingdong, 1));
        } catch (Exception e) {
            L.e("NaviRingPlayUtil", e);
        }
    }

    @Nullable
    public RingData getRingData(Context context, int type) {
        final RingData ringData = new RingData();
        ringData.channel = 2;
        ringData.format = 2;
        String pcmPath;
        // The txz branch overrides sample and format and reads from txzPcmPaths; otherwise the
        // defaults above stay and only sample is set to 16000.
        if (EngineManager.isTxz()) {
            ringData.sample = 22000;
            ringData.channel = 2;
            ringData.format = 3;
            pcmPath = txzPcmPaths.get(type);
        } else {
            ringData.sample = 16000;
            pcmPath = pcmPaths.get(type);
        }
        InputStream in = null;
        // A type missing from the chosen table gives null here, and the method returns null
        // without touching the assets.
        if (pcmPath != null && pcmPath.length() > 0) {
            try {
                in = context.getAssets().open(pcmPath);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024 * 4];
                int r;
                // Copies the whole asset in 4 KB chunks until read returns -1, so data holds the
                // complete file.
                while ((r = in.read(buffer)) != -1) {
                    out.write(buffer, 0, r);
                }
                byte[] data = out.toByteArray();
                ringData.data = data;
                // The finally block still closes the stream on this return.
                return ringData;
            } catch (IOException e) {
                L.e("NaviRingPlayUtil", e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        L.e("NaviRingPlayUtil", e);
                    }
                }
            }
        }
        // Reached for an unknown type, or when opening or reading the asset threw IOException.
        return null;
    }

    /**
     * Holder for the bytes and the sample, channel and format values that getRingData chose;
     * callers interpret these codes.
     */
    public static class RingData {
        public byte[] data;
        public int sample;
        public int channel;
        public int format;
    }

    public void onPlayRing(int type) {
        try {
            // SparseIntArray.get returns 0 for a type that was never loaded. Load calls never
            // return 0 as a sample id, so play finds no sample and plays nothing.
            int soundId = soundIds.get(type);
            L.d("NaviRingPlayUtil", "onPlayRing() type: " + type + " soundId: " + soundId);
            // The catch also covers a call made before the background load has assigned soundPool.
            soundPool.play(soundId, 1f, 1f, 1, 0, 1);
        } catch (Exception e) {
            L.e("NaviRingPlayUtil", e);
        }
    }
}
