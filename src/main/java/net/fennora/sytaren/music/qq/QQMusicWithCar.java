package net.fennora.sytaren.music.qq;

import androidx.annotation.NonNull;

import com.tencent.qqmusic.third.api.contract.Data;

import net.fennora.sytaren.common.SendMusicInfoManager;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_MUSIC_INFO;

/**
 * Tells the car what QQ Music plays: the song, and whether it plays (state 3), is paused (2) or
 * stopped (1), on QQ Music's page.
 */
public class QQMusicWithCar {
    /** The car's page for QQ Music. */
    public static final int PAGE_QQ_MUSIC = 13;
    @NonNull
    private final QQMusicApi api;

    public QQMusicWithCar(@NonNull QQMusicApi api) {
        this.api = api;
    }

    public void sendMusicState(int state) {
        sendMusicState(state, false);
    }

    /**
     * Sent while QQ Music is the music source, or always when force is set.
     */
    public void sendMusicState(int state, boolean force) {
        if (!force && !"qplay".equals(MusicPlayingManager.get().getMusicPlaying().getCurrentMusicType())) {
            return;
        }
        ECP_P2C_MUSIC_INFO info = new ECP_P2C_MUSIC_INFO(MainApplication.getInstance());
        Data.Song song = QQConstant.CURRENT_PLAY_SONG;
        if (song != null) {
            info.setTitle(song.getTitle());
            if (song.getSinger() != null) {
                info.setArtist(song.getSinger().getTitle());
            }
            if (song.getAlbum() != null) {
                info.setAlbum(song.getAlbum().getTitle());
            }
            info.setLength(song.getDuration());
        }
        info.setPlayStats(state == 3 ? 1 : 2);
        info.setPage(PAGE_QQ_MUSIC);
        SendMusicInfoManager.getInstance().send_ECP_P2C_MUSIC_INFO(info);
    }
}
