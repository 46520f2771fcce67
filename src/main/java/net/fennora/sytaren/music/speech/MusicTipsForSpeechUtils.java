package net.fennora.sytaren.music.speech;

import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;

/**
 * What to tell the driver when a spoken music command cannot be done; null when it can.
 */
public class MusicTipsForSpeechUtils {
    /**
     * Next or previous needs a queue of more than one song.
     */
    @Nullable
    public static String isSingleSong() {
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (musicPlaying.getAudioInfoList().isEmpty()) {
            return MainApplication.getInstance().getString(R.string.empty_music_list);
        }
        if (musicPlaying.getAudioInfoList().size() == 1) {
            return MainApplication.getInstance().getString(R.string.speech_understand_music_unsupport_model_source);
        }
        return null;
    }

    /**
     * A play mode (22 single, 23 order, 25 random) needs a source with a queue of its own; radio
     * plays live.
     */
    @Nullable
    public static String getLoopString(int mode, String text) {
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if ("radio".equals(musicPlaying.getCurrentMusicType())) {
            return MainApplication.getInstance().getString(R.string.speech_understand_music_unsupport_model_source);
        }
        return null;
    }
}
