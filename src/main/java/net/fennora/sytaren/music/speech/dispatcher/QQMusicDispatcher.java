package net.fennora.sytaren.music.speech.dispatcher;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.qq.QQConstant;
import net.fennora.sytaren.music.qq.QQMusicApi;
import net.fennora.sytaren.music.speech.MusicSpeechModel;
import net.fennora.sytaren.music.speech.SlaverNewMusic;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;
import net.fennora.sytaren.utils.L;

/**
 * Music commands for the QQ Music app (type "qplay"), carried out through its API once bound.
 */
public class QQMusicDispatcher extends BaseMusicDispatcher {
    public static final String TAG = "QQMusicDispatcher";

    public QQMusicDispatcher(@NonNull Context context) {
        super(context);
    }

    /** QQ Music answers a search only later through its listener, so no hit is known now. */
    @Override
    public boolean search(@NonNull String singer, @Nullable String songName, @Nullable String titile, @NonNull MusicSpeechModel model, @NonNull SlaverNewMusic.SlaverMusicResult result) {
        return false;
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
