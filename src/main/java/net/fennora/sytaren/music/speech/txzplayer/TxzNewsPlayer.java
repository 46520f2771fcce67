/*
 * Voice control for the xmly daily-listen news feed and its layer. play opens the feed with
 * playback: it checks the network, speaking an error and stopping if there is none. It then stops
 * current car playback, fetches the daily-listen list from MusicSource and passes it to
 * OpenNewsSingleSubscriber. On success the subscriber builds an album with id "1000000002" under
 * type "xmly" and loads the list from index 0. It schedules item 0 to play 400 ms after the
 * voice-destroy callback, posts a list-change event and pushes XmlyDailyListenLayer. close stops
 * playback only when that same album id is playing, so open and close are linked through the
 * shared MusicPlaying state.
 */
package net.fennora.sytaren.music.speech.txzplayer;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.R;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.music.constant.EventConstants;
import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.data.source.MusicSource;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.speech.SlaverNewMusic;
import net.fennora.sytaren.music.ui.mirror.xmly.daily.XmlyDailyListenLayer;
import net.fennora.sytaren.music.ui.mirror.xmly.main.XmlyMusicFragmentLayer;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.presenter.TTSPresenter;
import net.fennora.sytaren.speech.txz.TxzBizDefault;
import net.fennora.sytaren.speech.txz.tmp.ITmpNewsPlayer;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description: 新闻播放，对应的就是 xmlyDailyListenLayer
 */
public class TxzNewsPlayer extends TxzBasePlayer implements ITmpNewsPlayer {
    public static final String TAG = "TxzNewsPlayer";

    public TxzNewsPlayer(TxzMusicTools.TxzMusicSlaverActionListener listener) {
        super(listener);
    }

    @Override
    public boolean open(SRData srData, SlaverNewMusic.SlaverMusicResult result) {
        L.e(TAG, "open()");
        // Only switches the speech page with asrPage; no data is fetched and no layer is opened
        // here.
        TxzBizDefault.getInstance().asrPage(117);
        return false;
    }

    @Override
    public boolean play(SRData srData, SlaverNewMusic.SlaverMusicResult result) {
        L.e(TAG, "play()");
        // needPlay true means the fetched items replace the playing list and start, not just show
        // the layer.
        openXmlyNewLayer(true);
        return false;
    }

    @Override
    public boolean close(SRData srData, SlaverNewMusic.SlaverMusicResult result) {
        L.e(TAG, "close()");
        closeXmlyNewsLayer(srData, result);
        return false;
    }

    @Override
    public int[] getPlayerType() {
        // Paired with getDisableReasonForBiz, which returns null for this same id 10014.
        return new int[]{10014};
    }

    /**
     * Adds the daily-listen layer only inside the xmly main fragment, and only when it is not
     * already on top of that fragment's own stack, so repeated calls do not stack duplicates. Any
     * other top layer leaves the UI unchanged.
     */
    public final void toXmlyNewsLayer() {
        Layer topExcludeSpeech = LayerManager.get().getTopExcludeSpeech();
        if (topExcludeSpeech instanceof XmlyMusicFragmentLayer
                && !(topExcludeSpeech.getFragmentLayerManager().getTopExcludeSpeech() instanceof XmlyDailyListenLayer)) {
            LayerManager.get().getTopExcludeSpeech().getFragmentLayerManager().add(new XmlyDailyListenLayer());
        }
    }

    @Override
    public String getDisableReasonForBiz(int bizId, boolean logic) {
        if(bizId == 10014){
            return null;
        }else{
            return super.getDisableReasonForBiz(bizId, logic);
        }
    }

    @Override
    public String getName() {
        return "TxzNewsPlayer";
    }

    //关闭新闻图层
    public final void closeXmlyNewsLayer(SRData srData, SlaverNewMusic.SlaverMusicResult result) {
        // The news layer itself is not popped here; closing only affects playback.
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        L.e(TAG, "closeXmlyNewsLayer musicPlaying = " + musicPlaying);
        if (musicPlaying != null && TextUtils.equals("xmly", musicPlaying.getCurrentMusicType())) {
            AudioAlbum audioAlbum = musicPlaying.getPlayingAudioAlbum();
            // Matches the album id set in OpenNewsSingleSubscriber.onSuccess, so an ordinary xmly
            // album keeps playing when news is closed.
            if (audioAlbum != null && "1000000002".equals(audioAlbum.getId())) {
                L.d(TAG, "每日必听类型");
                stopMusicByCar();
            } else {
                L.e(TAG, " audioAlbum = null");
            }
        }
    }

    /**
     * With needPlay false only the layer is shown. On error it logs and speaks the network error,
     * so neither playback nor the layer happens.
     */
    public static class OpenNewsSingleSubscriber implements SingleObserver<List<AudioInfo>> {
        public final boolean needPlay;
        /**
         * Used for its context, its layer method and its voice-destroy hook.
         */
        public final TxzNewsPlayer player;

        public OpenNewsSingleSubscriber(boolean needPlay, TxzNewsPlayer player) {
            this.needPlay = needPlay;
            this.player = player;
        }

        @Override
        public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {}

        @Override
        public void onSuccess(@NonNull List<AudioInfo> audioInfo) {
            if (needPlay) {
                MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
                // With no MusicPlaying instance, nothing is loaded or played, but the layer below
                // is still shown.
                if (musicPlaying != null) {
                    // The type is set before the album and list, so closeXmlyNewsLayer's "xmly"
                    // check matches this playback.
                    musicPlaying.checkAndSetMusicType("xmly");
                    AudioAlbum audioAlbum = new AudioAlbum();
                    audioAlbum.setId("1000000002");
                    audioAlbum.setName("dailyListen");
                    audioAlbum.setSource("xmly");
                    musicPlaying.setAudioAlbum(audioAlbum);
                    // Index 0 selects the first fetched item as the current one, matching the
                    // play(0, ...) call below.
                    musicPlaying.setAudioInfoList(audioInfo, 0);
                    // Playback starts only after the voice-destroy callback runs and then a
                    // further 400 ms on the shared pool. The list-change event is posted only
                    // after play is called.
                    player.runOnVoiceDestroy(()->
                        CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(()->{
                            musicPlaying.play(0,"ASR");
                            EventBus.getDefault().post(EventConstants.MUSIC_SPEECH_CHANGE_AUDIOLIST.VALUE);
                        },400));
                }
            }
            // Runs for both needPlay values and right after scheduling, so the layer appears
            // before the delayed playback starts.
            player.toXmlyNewsLayer();
        }

        @Override
        public void onError(Throwable e) {
            L.e(TAG, "OpenNewsSingleSubscriber error = " + e);
            TTSPresenter.getPresenter(player.context).naviSpeak(player.context.getResources().getString(R.string.mirror_net_exception));
        }
    }

    //打开单独的新闻广播类型的图层
    public final void openXmlyNewLayer(boolean needPlay) {
        // The network check comes before any stop, so with no network the current playback
        // continues and only the error is spoken.
        if (!NetUtils.isOpenNetWork(context)) {
            TTSPresenter.getPresenter(context).naviSpeak(context.getResources().getString(R.string.mirror_net_exception));
            return;
        }
        if (needPlay) {
            // Existing playback is stopped before the fetch, so it ends even if the fetch later
            // fails.
            stopMusicByCar();
        }
        MusicSource.get().getDailyListen().subscribe(new OpenNewsSingleSubscriber(needPlay, this));
    }
}
