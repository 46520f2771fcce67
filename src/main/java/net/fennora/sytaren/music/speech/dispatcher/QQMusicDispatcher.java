package net.fennora.sytaren.music.speech.dispatcher;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.tencent.qqmusic.third.api.contract.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.qq.QQConstant;
import net.fennora.sytaren.music.qq.QQMusicApi;
import net.fennora.sytaren.music.speech.MusicSpeechModel;
import net.fennora.sytaren.music.speech.SlaverNewMusic;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;
import net.fennora.sytaren.utils.GsonUtils;
import net.fennora.sytaren.utils.L;

/**
 * Music commands for the QQ Music app (type "qplay"), carried out through its API once bound.
 */
public class QQMusicDispatcher extends BaseMusicDispatcher {
    public static final String TAG = "QQMusicDispatcher";
    /** How long a voice search waits for QQ Music's answer. */
    private static final long SEARCH_WAIT_MS = 3_000L;

    public QQMusicDispatcher(@NonNull Context context) {
        super(context);
    }

    /**
     * QQ Music's search for the spoken name and singer, waited for while its service is bound: the
     * songs found become the query that plays in QQ Music.
     */
    @Override
    public boolean search(@NonNull String singer, @Nullable String songName, @Nullable String titile, @NonNull MusicSpeechModel model, @NonNull SlaverNewMusic.SlaverMusicResult result) {
        QQMusicApi api = QQMusicApi.getInstance(mContext);
        String keyword = (TextUtils.isEmpty(titile) ? "" : titile + " ") + (songName == null ? "" : songName);
        if (!api.isConnected() || keyword.trim().isEmpty()) {
            return false;
        }
        List<Data.Song> found = new ArrayList<>();
        CountDownLatch answered = new CountDownLatch(1);
        api.searchByKeyword(keyword.trim(), true, (isSong, json) -> {
            List<Data.Song> songs = GsonUtils.fromJson(json, new TypeToken<List<Data.Song>>() {
            }.getType());
            if (songs != null) {
                synchronized (found) {
                    found.addAll(songs);
                }
            }
            answered.countDown();
        }, 0, false);
        try {
            answered.await(SEARCH_WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            L.e(TAG, e);
        }
        List<Data.Song> songList;
        synchronized (found) {
            songList = new ArrayList<>(found);
        }
        if (songList.isEmpty()) {
            return false;
        }
        model.setSongList(songList);
        model.setType(55);
        model.setSourceAction(1);
        model.setMusicaction(MusicSpeechModel.MUSICACTION.QUERY);
        result.resultCode = VoiceSlaver.ProcessResultCode.Succeed;
        result.ttsString = getExecutableString();
        return true;
    }

    @Override
    public boolean dispatchPlayException(@NonNull SlaverNewMusic.SlaverMusicResult result, @NonNull SRData srData, @NonNull MusicSpeechModel model) {
        if (QQMusicApi.getInstance(mContext).supportQQMusic()) {
            return false;
        }
        result.resultCode = VoiceSlaver.ProcessResultCode.Succeed;
        result.ttsString = mContext.getString(R.string.speech_music_no_qq);
        model.setMusicaction(MusicSpeechModel.MUSICACTION.DEFAULT);
        return true;
    }

    @NonNull
    @Override
    public String getMusicType() {
        return "qplay";
    }

    @Override
    public void dispatchPlay(@NonNull SlaverNewMusic.SlaverMusicResult result, @NonNull SRData srData, @NonNull MusicSpeechModel model) {
        if (dispatchPlayException(result, srData, model)) {
            return;
        }
        model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);
        model.setSourceAction(1);
        result.resultCode = VoiceSlaver.ProcessResultCode.Succeed;
        result.ttsString = getExecutableString();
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
        QQMusicApi.getInstance(mContext).playOrResume("ASR", 0);
    }

    /** Runs the action once QQ Music's service is bound (binding it first when it isn't). */
    public void dispatchAction(@NonNull MusicSpeechModel model, @NonNull Runnable action) {
        QQMusicApi api = QQMusicApi.getInstance(mContext);
        if (api.isConnected()) {
            action.run();
            return;
        }
        api.addConnectListener(new QQMusicApi.OnConnectListener() {
            @Override
            public void onConnect() {
                api.mConnectListenerList.remove(this);
                action.run();
            }

            @Override
            public void onConnectFailed() {
                api.mConnectListenerList.remove(this);
            }

            @Override
            public void onConnecting() {
            }

            @Override
            public void onDisconnect() {
                api.mConnectListenerList.remove(this);
            }
        });
        api.bindService();
    }

    /** The song playing in QQ Music is added to (or taken from) the favourites. */
    public void favorOrUnFavor(boolean favor, @NonNull SlaverNewMusic.SlaverMusicResult result) {
        if (QQConstant.CURRENT_PLAY_SONG == null) {
            return;
        }
        ArrayList<String> mids = new ArrayList<>();
        mids.add(QQConstant.CURRENT_PLAY_SONG.getMid());
        QQMusicApi.getInstance(mContext).setFavouriteState(favor, mids, new QQMusicApi.ExecuteListener() {
            @Override
            public void onExecuteSuccess(@NonNull String url, @Nullable Bundle request, @NonNull Bundle response) {
                L.d(TAG, url + " done");
            }

            @Override
            public void onExecuteError(@NonNull String url, int code) {
                L.w(TAG, url + " failed " + code);
            }
        }, 2);
    }
}
