package net.fennora.sytaren.music.utils;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.music.ui.mirror.radio.RadioMainLayer;
import net.fennora.sytaren.music.ui.mirror.radio.RadioMusicFragmentLayer;
import net.fennora.sytaren.utils.L;

/**
 * Voice keywords carried to the music pages: a radio entry asked for by voice opens on the car's
 * radio page.
 */
public class KeywordTrack {
    public static final String TAG = "KeywordTrack";
    /** Whether the list opened by voice plays shuffled. */
    public static boolean isRandom;

    /**
     * Opens the radio page on the car screen (when it isn't on top) and its entry of that name
     * ("本地台", "网络台", "最近收听").
     */
    public static void asrRadioItem(@NonNull String item) {
        L.d(TAG, "asrRadioItem " + item + " random " + isRandom);
        Layer top = LayerManager.get().getTopExcludeSpeech();
        if (!(top instanceof RadioMusicFragmentLayer)) {
            LayerManager.get().add(new RadioMusicFragmentLayer());
            top = LayerManager.get().getTopExcludeSpeech();
        }
        if (top instanceof RadioMusicFragmentLayer && ((RadioMusicFragmentLayer) top).getFragmentLayerManager() != null) {
            Layer main = ((RadioMusicFragmentLayer) top).getFragmentLayerManager().getTop();
            if (main instanceof RadioMainLayer) {
                ((RadioMainLayer) main).mvwSuccess(item, null);
            }
        }
    }
}
