package net.fennora.sytaren.music.speech;

import net.fennora.sytaren.music.utils.MusicUtils;

/**
 * What the music voice commands ask of the music part.
 */
public class SpeechMusicUtils {

    public static boolean isHaveLocalMusic() {
        return MusicUtils.isHaveLocalMusic();
    }
}
