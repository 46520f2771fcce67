package net.fennora.sytaren;

import net.fennora.sytaren.music.manager.MusicPlaying;

/**
 * musicPlaying must be set before run. It plays from index 0 with tag "ASR".
 */
class PhonePalaceGridRoot$9 implements Runnable {

    public MusicPlaying musicPlaying;

    @Override
    public void run() {
        musicPlaying.play(0, "ASR");
    }
}
