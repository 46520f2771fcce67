package net.fennora.sytaren.music.manager;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.player.BaseAudioPlayer;
import net.fennora.sytaren.music.player.ExoAudioPlayer;
import net.fennora.sytaren.music.player.PlayerEvents;
import net.fennora.sytaren.music.player.PlayerStates;
import net.fennora.sytaren.sdk_communication.ECP_AUDIO_TYPE;
import net.fennora.sytaren.utils.L;

/**
 * The app's own music players, one per source (local, xmly, radio). Only the player of the source
 * stored as SP_MUSIC_PLAYED_TYPE acts; calls here go to that one.
 */
public class MusicServiceManager {
    private static final String TAG = "MusicServiceManager";
    private static volatile MusicServiceManager sInstance;
    private final Map<String, BaseAudioPlayer> players = new HashMap<>();
    private PlayerEvents events;
    private float volumeChangeRate = 1f;

    @NonNull
    public static MusicServiceManager get() {
        if (sInstance == null) {
            synchronized (MusicServiceManager.class) {
                if (sInstance == null) {
                    sInstance = new MusicServiceManager();
                }
            }
        }
        return sInstance;
    }

    public synchronized void setEventsListener(PlayerEvents events) {
        this.events = events;
        for (BaseAudioPlayer player : players.values()) {
            player.setEventsListener(events);
        }
    }

    @NonNull
    private synchronized BaseAudioPlayer player(String type) {
        BaseAudioPlayer player = players.get(type);
        if (player == null) {
            player = new ExoAudioPlayer(ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_MUSIC, type);
            player.setEventsListener(events);
            player.setVolumeChangeRate(volumeChangeRate);
            players.put(type, player);
        }
        return player;
    }

    private String currentType() {
        return SpMusicUtil.getString(MainApplication.getInstance(), "SP_MUSIC_PLAYED_TYPE", "local");
    }

    @NonNull
    private BaseAudioPlayer current() {
        return player(currentType());
    }

    /**
     * Music may start unless something (a phone call) holds it paused, once the app holds the long
     * music focus (the player's progress runs only while it is held).
     */
    public boolean checkCanPlay() {
        MusicPlayerStatusManager status = MusicPlayerStatusManager.getInstance(MainApplication.getInstance());
        return status.canPlay() && status.requestMusicAudioFocus();
    }

    public void play(@NonNull AudioInfo info) {
        L.d(TAG, "play " + info);
        BaseAudioPlayer player = current();
        player.prepare(info);
        player.play(info);
    }

    public void pause(String from) {
        L.d(TAG, "pause from " + from);
        current().pause();
    }

    public void resume(String from) {
        L.d(TAG, "resume from " + from);
        current().resume();
    }

    public void stop() {
        current().stop();
    }

    public void seekTo(long positionMs) {
        current().seekTo(positionMs);
    }

    public void setVolume(float volume) {
        current().setVolume(volume);
    }

    public float getVolumeChangeRate() {
        return volumeChangeRate;
    }

    public synchronized void setVolumeChangeRate(float rate) {
        volumeChangeRate = rate;
        for (BaseAudioPlayer player : players.values()) {
            player.setVolumeChangeRate(rate);
        }
    }

    public long getDuration() {
        return current().getDuration();
    }

    public long getCurrentPosition() {
        return current().getCurrentPosition();
    }

    public boolean isPlaying() {
        return isPlaying(currentType());
    }

    /**
     * Whether the player of type plays or is buffering to play.
     */
    public boolean isPlaying(String type) {
        int state = player(type).getStates().get();
        return state == PlayerStates.PLAYING || state == PlayerStates.BUFFERING;
    }

    public boolean isPlayingWithoutBuffing() {
        return current().getStates().get() == PlayerStates.PLAYING;
    }
}
