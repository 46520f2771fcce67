package net.fennora.sytaren.music.speech.txzplayer;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.speech.MusicSpeechModel;
import net.fennora.sytaren.music.speech.SlaverNewMusic;
import net.fennora.sytaren.music.speech.dispatcher.BaseMusicDispatcher;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.presenter.VoicePresenter;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;
import net.fennora.sytaren.speech.txz.TxzBizDefault;
import net.fennora.sytaren.speech.txz.tmp.ITmpCancelableTask;
import net.fennora.sytaren.speech.txz.tmp.ITmpDataMediaItem;
import net.fennora.sytaren.speech.txz.tmp.ITmpDataMediaSearchResult;
import net.fennora.sytaren.speech.txz.tmp.ITmpIMediaPlayer;
import net.fennora.sytaren.utils.L;

/**
 * A media player that the music processor hands to the TXZ engine (TxzMusicTools): the engine
 * gives it the spoken media requests of the kinds it claims (getPlayerType), and it carries them
 * out through the music processor's model, result and dispatchers. Open, play and close have a
 * default here (the music page, the default dispatcher, stopping the music); each player replaces
 * what its source does differently.
 */
public abstract class TxzBasePlayer implements ITmpIMediaPlayer {
    public static final String TAG = "TxzBasePlayer";
    /** The engine's operations on a media kind; any other goes to doActionForBiz. */
    public static final int OPER_OPEN = 1;
    public static final int OPER_PLAY = 2;
    public static final int OPER_STOP = 3;
    public static final int OPER_CLOSE = 4;

    @NonNull
    public final Context context = MainApplication.getInstance();
    @NonNull
    public final TxzMusicTools.TxzMusicSlaverActionListener actionListener;
    /** The music processor's shared model. */
    @NonNull
    public MusicSpeechModel model;
    /** The result of the request being carried out. */
    @NonNull
    public SlaverNewMusic.SlaverMusicResult result;
    /** Searches cancelled by the engine: their results are dropped. */
    @NonNull
    public final List<ITmpCancelableTask> taskList = new CopyOnWriteArrayList<>();
    /** Plays when the player's own source has nothing to play; set by TxzMusicTools. */
    @Nullable
    public BaseMusicDispatcher defaultMusicDispatcher;
    @NonNull
    public final MediaResultHelper helper = new MediaResultHelper();

    public TxzBasePlayer(@NonNull TxzMusicTools.TxzMusicSlaverActionListener actionListener) {
        this.actionListener = actionListener;
        this.model = actionListener.getSpeechModel();
        this.result = actionListener.getResult();
    }

    /**
     * The engine hands over a spoken request of kind bizId. A kind the player can't take now is
     * answered with its reason; else the operation runs, and the voice session speaks the result
     * and runs its action. A player that reports the request finished closes the session at once.
     */
    @Override
    public boolean onMediaRequest(int bizId, int oper, @NonNull String text) {
        SRData srData = new SRData();
        srData.setRawText(text);
        srData.setRealRawText(text);
        model = actionListener.getSpeechModel();
        SlaverNewMusic.SlaverMusicResult musicResult = actionListener.getResult();
        result = musicResult;
        String reason = getDisableReasonForBiz(bizId, true);
        if (reason != null) {
            L.d(TAG, getName() + " can't take " + bizId + ": " + reason);
            VoicePresenter.getPresenter().asrTools(srData, new VoiceSlaver.ProcessResult() {
                @NonNull
                @Override
                public VoiceSlaver.ProcessResultCode getResult() {
                    return VoiceSlaver.ProcessResultCode.Succeed;
                }

                @Override
                public String getTTS() {
                    return reason;
                }
            });
            return false;
        }
        boolean finished;
        if (oper == OPER_OPEN) {
            finished = open(srData, musicResult);
        } else if (oper == OPER_PLAY) {
            finished = play(srData, musicResult);
        } else if (oper == OPER_CLOSE) {
            finished = close(srData, musicResult);
        } else {
            finished = doActionForBiz(srData, musicResult, oper);
        }
        L.d(TAG, getName() + " oper " + oper + " finished=" + finished + " result=" + musicResult.getResult());
        VoicePresenter presenter = VoicePresenter.getPresenter();
        if (!finished && !TextUtils.isEmpty(musicResult.getTTS())) {
            if (musicResult.resultCode == VoiceSlaver.ProcessResultCode.None) {
                musicResult.resultCode = VoiceSlaver.ProcessResultCode.Succeed;
            }
            presenter.asrTools(srData, musicResult);
        } else {
            if (musicResult.resultCode != VoiceSlaver.ProcessResultCode.None) {
                presenter.asrActionSkipTTs(musicResult);
            }
            if (presenter.isAlive()) {
                presenter.destroy(finished);
            }
        }
        return finished;
    }

    /** Opens the music page. */
    public boolean open(SRData srData, SlaverNewMusic.SlaverMusicResult result) {
        TxzBizDefault.getInstance().asrPage(11);
        return false;
    }

    /** The default dispatcher plays. */
    public boolean play(SRData srData, SlaverNewMusic.SlaverMusicResult result) {
        if (defaultMusicDispatcher != null) {
            model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);
            defaultMusicDispatcher.dispatchPlay(result, srData, model);
        }
        return false;
    }

    /** The music stops. */
    public boolean close(SRData srData, SlaverNewMusic.SlaverMusicResult result) {
        stopMusicByCar();
        return true;
    }

    /** Operations other than open, play and close: none here. */
    public boolean doActionForBiz(SRData srData, SlaverNewMusic.SlaverMusicResult result, int oper) {
        return false;
    }

    /** Null for the kinds this player claims; any other kind it does not do. */
    @Override
    public String getDisableReasonForBiz(int bizId, boolean hasPlayer) {
        for (int type : getPlayerType()) {
            if (type == bizId) {
                return null;
            }
        }
        return context.getString(R.string.device_not_support);
    }

    /**
     * The music stops as a car command stops it, and does not come back when the voice session
     * ends.
     */
    public void stopMusicByCar() {
        MusicPlayerStatusManager.setOriginalPlaying(false, "ASR");
        MusicPlayerStatusManager.getInstance(context).pauseMusicBecauseCarControlCmd();
    }

    /**
     * Stops the music for another source that starts next: the QQ Music app's own playing is not
     * resumed either.
     */
    public void stopMusicByCarWithScene() {
        MusicPlayerStatusManager.setOriginalPlayingByQQMusic(false, "ASR");
        stopMusicByCar();
    }

    /** Runs r once the voice session is over (at once when none is open). */
    public void runOnVoiceDestroy(Runnable r) {
        VoicePresenter.getPresenter().addOnDestroy(r);
    }

    /** Plays an item of the last search: the model's list from that item on, after the session. */
    public void play(ITmpDataMediaItem item) {
        List<AudioInfo> list = model.getAudioInfoList();
        for (int i = 0; i < list.size(); i++) {
            if (item != null && TextUtils.equals(item.id, list.get(i).getId())) {
                final int index = i;
                runOnVoiceDestroy(() -> {
                    MusicPlaying playing = MusicPlayingManager.get().getMusicPlaying();
                    if (playing == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(list.get(index).getType())) {
                        playing.checkAndSetMusicType(list.get(index).getType());
                    }
                    playing.setAudioAlbum(model.getAudioAlbum());
                    playing.setAudioInfoList(list, index);
                    playing.play(index, "ASR");
                });
                return;
            }
        }
        L.d(TAG, "no searched item " + (item == null ? null : item.id));
    }

    /** The search's results are dropped when they come. */
    public void cancelSearch(ITmpCancelableTask task) {
        if (task != null) {
            task.cancelled = true;
            taskList.add(task);
        }
    }

    /** Turns what a search put into the model into the engine's search result. */
    public static class MediaResultHelper {
        public void parseResult(@NonNull ITmpDataMediaSearchResult searchResult, @NonNull MusicSpeechModel model) {
            searchResult.items.clear();
            for (AudioInfo info : model.getAudioInfoList()) {
                ITmpDataMediaItem item = new ITmpDataMediaItem();
                item.id = info.getId();
                item.title = info.getTitle();
                item.artist = info.getArtist();
                item.album = info.getAlbum() != null ? info.getAlbum().getName()
                        : (model.getAudioAlbum() != null ? model.getAudioAlbum().getName() : null);
                item.url = info.getPlay_url();
                searchResult.items.add(item);
            }
        }
    }
}
