package net.fennora.sytaren.im.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import net.fennora.sytaren.utils.L;

/**
 * 对讲提示音
 */
public final class HintSoundPlayer {
    private static final String TAG = "HintSoundPlayer";
    private static final int TONE_MS = 150;
    private static ToneGenerator sTone;

    private HintSoundPlayer() {
    }

    /**
     * 结束发言的提示音；立即结束（被打断）时不响
     */
    public static void playStop(Context context, boolean immediately) {
        if (immediately) {
            return;
        }
        try {
            synchronized (HintSoundPlayer.class) {
                if (sTone == null) {
                    sTone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
                }
                sTone.startTone(ToneGenerator.TONE_PROP_ACK, TONE_MS);
            }
        } catch (RuntimeException e) {
            L.w(TAG, "no tone: " + e);
        }
    }
}
