package net.fennora.sytaren.music.speech.dispatcher;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Pattern;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.data.source.MusicSource;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.speech.MusicSpeechModel;
import net.fennora.sytaren.music.speech.SlaverNewMusic;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;

/**
 * Music commands for Ximalaya (type "xmly").
 */
public class XmlyMusicDispatcher extends BaseMusicDispatcher {
    public static final String TAG = "XmlyMusicDispatcher";
    /** "listen to Ximalaya" */
    public static final Pattern cmd_listen_xmly = Pattern.compile("^(?:我|朕|你|寡人|俺)?想?要?(?:听|播?放|打开)喜马拉雅(?:FM)?$", Pattern.CASE_INSENSITIVE);
    public static final Pattern cmd_listen_xmly_1 = Pattern.compile("^(?:我|朕|你|寡人|俺)?想?要?(?:听|播?放)(?:有声书|有声小说|相声|评书|电台节目)$");
    public static final Pattern cmd_listen_xmly_2 = Pattern.compile("^(?:我|朕|你|寡人|俺)?想?要?(?:听|播?放)(?:我的)?(?:订阅|收藏的专辑|每日必听)$");
    /** "listen to <item> on Ximalaya" */
    public static final Pattern cmd_listen_xmly_item = Pattern.compile("^(?:我|朕|你|寡人|俺)?想?要?(?:听|播?放)喜马拉雅(?:FM)?(?:上|里)?的(.+)$", Pattern.CASE_INSENSITIVE);
    public static final Pattern cmd_listen_xmly_item_2 = Pattern.compile("^(?:我|朕|你|寡人|俺)?想?要?(?:在|用)喜马拉雅(?:FM)?(?:上|里)?(?:听|播?放)(.+)$", Pattern.CASE_INSENSITIVE);

    public XmlyMusicDispatcher(@NonNull Context context) {
        super(context);
    }

    @Override
    public boolean search(@NonNull String singer, @Nullable String songName, @Nullable String titile, @NonNull MusicSpeechModel model, @NonNull SlaverNewMusic.SlaverMusicResult result) {
        return false;
    }

    @Override
    public boolean dispatchPlayException(@NonNull SlaverNewMusic.SlaverMusicResult result, @NonNull SRData srData, @NonNull MusicSpeechModel model) {
        if (NetUtils.isOpenNetWork(mContext)) {
            return false;
        }
        result.resultCode = VoiceSlaver.ProcessResultCode.Succeed;
        result.ttsString = mContext.getString(net.fennora.sytaren.music.R.string.stander_network_avoid);
        model.setMusicaction(MusicSpeechModel.MUSICACTION.DEFAULT);
        return true;
    }

    @NonNull
    @Override
    public String getMusicType() {
        return "xmly";
    }

    @Override
    public void dispatchPlay(@NonNull SlaverNewMusic.SlaverMusicResult result, @NonNull SRData srData, @NonNull MusicSpeechModel model) {
        if (dispatchPlayException(result, srData, model)) {
            return;
        }
        result.resultCode = VoiceSlaver.ProcessResultCode.Succeed;
        result.ttsString = getExecutableString();
        model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);
        for (Pattern p : new Pattern[]{cmd_listen_xmly_item, cmd_listen_xmly_item_2}) {
            java.util.regex.Matcher m = p.matcher(srData.getRawText());
            if (m.find() && !TextUtils.isEmpty(m.group(1))) {
                model.setKeyWord(m.group(1));
            }
        }
        pauseCarResumeIfNeed(model);
    }

    @Override
    public boolean dispatchMvwException(@NonNull SlaverNewMusic.SlaverMusicResult result, @NonNull String srText, @NonNull MusicSpeechModel model) {
        return false;
    }

    @Override
    public boolean dispatchMvwPlayMusicException(@NonNull SlaverNewMusic.SlaverMusicResult result, @NonNull String srText, @NonNull MusicSpeechModel model) {
        return false;
    }

    @Override
    public void play(@NonNull MusicSpeechModel model) {
        MusicPlaying playing = MusicPlayingManager.get().getMusicPlaying();
        if (playing != null) {
            playing.checkAndSetMusicType("xmly");
            playing.playResume("ASR");
        }
    }

    /** Ximalaya answers over the network: the action runs once it is up. */
    public void dispatchAction(@NonNull MusicSpeechModel model, @NonNull Runnable action) {
        if (NetUtils.isOpenNetWork(mContext)) {
            action.run();
        } else {
            L.w(TAG, "no network for " + model.getMusicaction());
        }
    }

    /** The Ximalaya track playing is added to (or taken from) the favourites. */
    public void favorOrUnFavor(boolean favor, @NonNull SlaverNewMusic.SlaverMusicResult result) {
        MusicPlaying playing = MusicPlayingManager.get().getMusicPlaying();
        AudioInfo info = playing == null ? null : playing.getPlayingAudioInfo();
        if (info == null || TextUtils.isEmpty(info.getId())) {
            return;
        }
        (favor ? MusicSource.get().addFavourite(info.getId()) : MusicSource.get().cancelFavourite(info.getId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> info.setIs_favourite(favor), e -> L.w(TAG, "favourite failed " + e));
    }

    /** Told how a spoken Ximalaya search ended. */
    public interface SearchListener {
        void success(MusicSpeechModel model);

        void faild();
    }

    /**
     * Searches Ximalaya's tracks for the spoken name (with the singer before it), else for the
     * keyword; the tracks found become the model's query to play, starting at the first.
     */
    public void search(String keyword, @Nullable String name, @Nullable String singer, @NonNull MusicSpeechModel model, @NonNull SlaverNewMusic.SlaverMusicResult result, @NonNull SearchListener listener) {
        String query = TextUtils.isEmpty(name) ? keyword : (TextUtils.isEmpty(singer) ? name : singer + " " + name);
        if (TextUtils.isEmpty(query)) {
            listener.faild();
            return;
        }
        MusicSource.get().searchTracks(query, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tracks -> {
                    if (tracks == null || tracks.isEmpty()) {
                        listener.faild();
                        return;
                    }
                    model.setAudioAlbum(tracks.get(0).getAlbum());
                    model.setAudioInfoList(tracks);
                    model.setPlayingPosition(0);
                    model.setSourceAction(32);
                    model.setMusicaction(MusicSpeechModel.MUSICACTION.QUERY);
                    result.resultCode = VoiceSlaver.ProcessResultCode.Succeed;
                    listener.success(model);
                }, e -> {
                    L.w(TAG, "search failed " + e);
                    listener.faild();
                });
    }
}
