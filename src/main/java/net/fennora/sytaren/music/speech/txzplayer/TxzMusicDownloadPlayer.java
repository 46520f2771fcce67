/*
 * Voice player for local music, tied to action code 10007. getDisableReasonForBiz gates that
 * action on storage permission and on local music existing. Open requests the local music page
 * unless that page is already on top, and play hands the request to the local dispatcher. Close
 * stops local playback and pops the music screens.
 */
package net.fennora.sytaren.music.speech.txzplayer;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.speech.SlaverNewMusic;
import net.fennora.sytaren.music.speech.SpeechMusicUtils;
import net.fennora.sytaren.music.speech.dispatcher.LocalMusicDispatcher;
import net.fennora.sytaren.music.ui.mirror.layer.LocalMusicFragmentLayer;
import net.fennora.sytaren.music.ui.mirror.layer.MusicPlayingLayer;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.presenter.VoicePresenter;
import net.fennora.sytaren.speech.txz.TxzBizDefault;
import net.fennora.sytaren.speech.txz.tmp.ITmpMusicPlayer;
import net.fennora.sytaren.utils.L;

public class TxzMusicDownloadPlayer extends TxzBasePlayer implements ITmpMusicPlayer {

    /**
     * Must be non-null, because getDisableReasonForBiz and playLocalMusic call it without a check.
     */
    protected LocalMusicDispatcher localMusicDispatcher;

    public static final String TAG = "TxzMusicDownloadPlayer";

    public TxzMusicDownloadPlayer(LocalMusicDispatcher localMusicDispatcher, TxzMusicTools.TxzMusicSlaverActionListener listener) {
        super(listener);
        this.localMusicDispatcher = localMusicDispatcher;
    }

    @Override
    public int[] getPlayerType() {
        return new int[]{10007};
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public String getDisableReasonForBiz(int action, boolean showNotice) {
        L.e(TAG, "getDisableReasonForBiz()  action ==" + action);
        if (action == 10007) {
            // The permission check comes before the local-music check, so missing permission
            // returns the dispatcher's TTS text even when no music exists; the result is also sent
            // to the presenter with TTS skipped.
            result = actionListener.getResult();
            if (localMusicDispatcher.disPatchPermissionException(result, model)) {
                VoicePresenter.getPresenter().asrActionSkipTTs(result);
                return result.getTTS();
            }
            if (!SpeechMusicUtils.isHaveLocalMusic()) {
                // With permission granted but no local music, the no-download-music string is
                // returned; null is returned only when both checks pass.
                return context.getString(R.string.no_download_music);
            }
            return null;
        } else {
            return super.getDisableReasonForBiz(action, showNotice);
        }
    }

    @Override
    public boolean open(SRData srData, SlaverNewMusic.SlaverMusicResult musicResult) {
        openLocalMusic(musicResult, srData);
        return false;
    }

    public final void openLocalMusic(SlaverNewMusic.SlaverMusicResult musicResult, SRData srData) {
        L.e(TAG, "openLocalMusic");
        Layer layer = LayerManager.get().getTopExcludeSpeech();
        // The page request is skipped when the local music layer is already on top, so a repeated
        // command does not request it again.
        if (!(layer instanceof LocalMusicFragmentLayer)) {
            TxzBizDefault.getInstance().asrPage(14);
        }
    }

    @Override
    public boolean play(SRData srData, SlaverNewMusic.SlaverMusicResult musicResult) {
        L.e(TAG, "播放状态  =  " + MusicPlayerStatusManager.isOriginalPlaying());
        playLocalMusic(musicResult, srData, true);
        return false;
    }

    public void playLocalMusic(@NonNull SlaverNewMusic.SlaverMusicResult musicResult, @NonNull SRData srData, boolean shouldSkipTtsOnce) {
        L.e(TAG, "playLocalMusic");
        L.e(TAG, "播放状态  playLocalMusic  =  " + MusicPlayerStatusManager.isOriginalPlaying());
        localMusicDispatcher.dispatchPlay(musicResult, srData, model);
        // Emptied after dispatchPlay, overriding any reply text the dispatcher set.
        musicResult.ttsString = "";
    }

    @Override
    public boolean close(SRData srData, SlaverNewMusic.SlaverMusicResult musicResult) {
        closeLocalMusic();
        return true;
    }

    public final void closeLocalMusic() {
        L.e(TAG, "closeLocalMusic");
        Layer layer = LayerManager.get().getTopExcludeSpeech();
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        // The stop command is sent only while local music is the current type, so another source
        // that is playing is not stopped here.
        if (musicPlaying != null && TextUtils.equals("local", musicPlaying.getCurrentMusicType())) {
            stopMusicByCar();//最后走底层命令停止音乐
        }
        // By operator precedence this reads: the local music layer is on top, or the music playing
        // layer is on top while local music is current. A playing layer for any other type is left
        // open.
        if (layer instanceof LocalMusicFragmentLayer || layer instanceof MusicPlayingLayer &&
            musicPlaying != null && TextUtils.equals(musicPlaying.getCurrentMusicType(), "local")) {//播放状态下有可能不是基本交互
            LayerManager.get().popAll();
        }

    }

    @Override
    public boolean doActionForBiz(SRData srData, SlaverNewMusic.SlaverMusicResult musicResult, int action) {
        // Returns true for every action without performing anything itself.
        return true;
    }
}
