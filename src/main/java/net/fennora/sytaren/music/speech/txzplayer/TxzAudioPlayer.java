/*
 * Connects the TXZ speech player interface to the app's radio and XMLY audio features. Radio
 * requests go through RadioMusicDispatcher: openRadio stops car music, waits, then runs playRadio,
 * which fills the shared model and dispatches the play. Album searches go through
 * XmlyMusicDispatcher: doSearch copies the search outcome into the inherited model and result,
 * then reports it to the TXZ listener. Both paths need an XMLY login. getDisableReasonForBiz and
 * doSearch check for it and post a login event when it is missing. Layer checks decide when the
 * radio page is closed or moved to the playing view.
 */
package net.fennora.sytaren.music.speech.txzplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Arrays;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.eventbus.EventCenter;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.data.source.http.HttpSource;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.speech.MusicSpeechModel;
import net.fennora.sytaren.music.speech.SlaverNewMusic;
import net.fennora.sytaren.music.speech.dispatcher.RadioMusicDispatcher;
import net.fennora.sytaren.music.speech.dispatcher.XmlyMusicDispatcher;
import net.fennora.sytaren.music.ui.mirror.layer.MusicPlayingLayer;
import net.fennora.sytaren.music.ui.mirror.radio.RadioMusicFragmentLayer;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.presenter.VoicePresenter;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;
import net.fennora.sytaren.speech.txz.TxzBizDefault;
import net.fennora.sytaren.speech.txz.tmp.ITmpAudioPlayer;
import net.fennora.sytaren.speech.txz.tmp.ITmpCancelableTask;
import net.fennora.sytaren.speech.txz.tmp.ITmpDataMediaItem;
import net.fennora.sytaren.speech.txz.tmp.ITmpDataMediaItemInfo;
import net.fennora.sytaren.speech.txz.tmp.ITmpDataMediaSearchRequest;
import net.fennora.sytaren.speech.txz.tmp.ITmpDataMediaSearchResult;
import net.fennora.sytaren.speech.txz.tmp.ITmpMediaSearchListener;
import net.fennora.sytaren.speech.txz.tools.TxzACMTools;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.ScreenBrightnessUtils;

import org.greenrobot.eventbus.EventBus;

public class TxzAudioPlayer extends TxzBasePlayer implements ITmpAudioPlayer {
    public static final String TAG = "TxzAudioPlayer";
    public RadioMusicDispatcher radioMusicDispatcher;
    public XmlyMusicDispatcher xmlyMusicDispatcher;

    public TxzAudioPlayer(RadioMusicDispatcher radioMusicDispatcher, XmlyMusicDispatcher xmlyMusicDispatcher, TxzMusicTools.TxzMusicSlaverActionListener speechSlaverImpl) {
        super(speechSlaverImpl);
        this.radioMusicDispatcher = radioMusicDispatcher;
        this.xmlyMusicDispatcher = xmlyMusicDispatcher;
    }

    @Override
    public int[] getPlayerType() {
        // These two codes are the ones getDisableReasonForBiz handles itself; any other code goes
        // to the base class.
        return new int[]{10013,
                101};
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public boolean play(SRData srData, SlaverNewMusic.SlaverMusicResult result) {
        Context mContext = MainApplication.getInstance();
        L.d(TAG, "is net open = " + NetUtils.isOpenNetWork(mContext));
        // Without a network, playback is passed on as a car-radio voice action instead of opening
        // the online radio.
        if (NetUtils.isOpenNetWork(mContext)) {
            openRadio(result, srData, true);
        } else {
            TxzACMTools.getInstance(mContext).doAction(mContext.getString(R.string.play_car_radio));
        }
        return false;
    }

    @Override
    public boolean open(SRData srData, SlaverNewMusic.SlaverMusicResult result) {
        // Only asks the TXZ side to open page 13; returning false leaves the request to the
        // caller.
        TxzBizDefault.getInstance().asrPage(13);
        return false;
    }

    @Override
    public boolean close(SRData srData, SlaverNewMusic.SlaverMusicResult result) {
        closeRadio();
        return true;
    }

    public final void closeRadio() {
        L.e(TAG, "closeRadio");
        Layer topLayer = LayerManager.get().getTopExcludeSpeech();
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        boolean isRadio = false;
        // Car music is stopped only when the current type is "radio", so other sources keep
        // playing.
        if (musicPlaying != null) {
            if ("radio".equals(musicPlaying.getCurrentMusicType())) {
                stopMusicByCar();
                isRadio = true;
            }
        }
        // The layer stack is cleared when the radio list page is on top. The playing page clears
        // it only if radio was the active source, so a playing page for other audio stays.
        if (topLayer instanceof RadioMusicFragmentLayer || (isRadio && (topLayer instanceof MusicPlayingLayer))) {
            LayerManager.get().popAll();
        }
    }

    public final void openRadio(SlaverNewMusic.SlaverMusicResult result, SRData srData, boolean isNeedStopMusic) {
        L.e(TAG, "openRadio");
        // Playback waits 300 ms after stopping. If the voice session is still alive, playRadio is
        // deferred until it is destroyed, so the two do not overlap.
        if (isNeedStopMusic) {
            stopMusicByCarWithScene();
            Runnable runnable = () -> playRadio(result, srData);
            CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(() -> {
                if (VoicePresenter.getPresenter().isAlive()) {
                    runOnVoiceDestroy(runnable);
                } else {
                    runnable.run();
                }
            }, 300);
        }
        // Runs even when isNeedStopMusic is false. If the radio list page is still on top after
        // 2.5 s, a playing page is pushed with position -1.
        CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(() -> {
            Layer layer = LayerManager.get().getTopExcludeSpeech();
            if (layer instanceof RadioMusicFragmentLayer) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", -1);
                LayerManager.get().add(new MusicPlayingLayer(), bundle);
            }
        }, 2500);
    }

    public final void playRadio(@NonNull SlaverNewMusic.SlaverMusicResult result, @NonNull SRData srData) {
        L.e(TAG, "playRadio() model: " + model);
        MusicPlaying mPlayInfo = MusicPlayingManager.get().getMusicPlaying();
        if (mPlayInfo != null) {
            // Source action 16 is set when another type was playing. The current order position is
            // copied into the model so dispatchPlay sees where playback stands.
            if (!TextUtils.equals("radio", mPlayInfo.getCurrentMusicType())) {
                model.setSourceAction(16);
            }
            AudioInfo audio = mPlayInfo.getPlayingAudioInfo();
            if (audio != null) {
                model.setPlayingPosition(audio.getOrder_position());
            } else {
                L.e(TAG, "audio == null");
            }
        }
        model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);
        radioMusicDispatcher.dispatchPlay(result, srData, model);
        // Clears whatever reply dispatchPlay chose, such as the permission or traffic notice, so
        // the result is handed on without spoken text.
        result.ttsString = "";
        VoicePresenter.getPresenter().asrActionSkipTTs(result);
    }

    @Override
    public boolean doActionForBiz(SRData srData, SlaverNewMusic.SlaverMusicResult result, int oper) {
        L.d(TAG, "doActionForBiz, action = " + oper);
        // Action 3 is handled here only while radio is the current type; all other actions, and
        // action 3 for other sources, go to the base class.
        if (oper == 3) {
            //判断如何关闭
            MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
            if (musicPlaying != null && TextUtils.equals(musicPlaying.getCurrentMusicType(), "radio")) {
                stopMusicByCar();
                return true;
            } else {
                L.d(TAG, "music source is not radio");
            }
        }
        return super.doActionForBiz(srData, result, oper);
    }

    @Override
    public void play(ITmpDataMediaItem iTmpDataMediaItem) {
        super.play(iTmpDataMediaItem);
    }

    @Override
    public String getDisableReasonForBiz(int bad, boolean system) {
        L.e(TAG, "getDisableReasonForBiz()  action ==" + bad);
        // 10013 is never disabled. 101 is disabled only when login is needed, and the reason
        // depends on screen state.
        if (bad == 10013) {
            return null;
        }
        if (bad == 101) {
            if (HttpSource.needLogin(MainApplication.getInstance())) {
                // Screen off or locked gives the no-operation reply. True mirroring without the
                // home activity showing asks the user to open the app. Otherwise a login event is
                // posted and the not-installed reply is returned.
                if (ScreenBrightnessUtils.isScreenOffOrLocked()) {
                    return MainApplication.getInstance().getString(R.string.open_app_no_operation);
                } else if (MediaProjectService.getInstance().isTrueMirror() && !isHomeShowing()) {
                    return MainApplication.getInstance().getString(R.string.please_open_app);
                } else {
                    EventCenter eventCenter = new EventCenter(1400, "xmly_login_none");
                    EventBus.getDefault().post(eventCenter);
                    return MainApplication.getInstance().getString(R.string.speech_xmly_notinstalled);
                }
            }
            return null;
        }
        return super.getDisableReasonForBiz(bad, system);
    }

    public final boolean isHomeShowing() {
        Activity activity = ActivityStackManager.getInstance().getTopActivity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).isShowing();
        } else {
            // A top activity that is not a BaseActivity, including none at all, counts as showing.
            return true;
        }
    }

    public final boolean isRadioPage() {
        // Unlike closeRadio, this uses getTop without excluding the speech layer.
        Layer top = LayerManager.get().getTop();
        return top instanceof RadioMusicFragmentLayer || top instanceof MusicPlayingLayer;
    }

    @Override
    public ITmpCancelableTask doSearch(ITmpDataMediaSearchRequest request, ITmpMediaSearchListener listener) {
        L.e(TAG, "doSearch()");
        final ITmpCancelableTask task = new ITmpCancelableTask();
        // Without login the listener gets an error at once and the task is returned without a
        // search.
        if (HttpSource.needLogin(MainApplication.getInstance())) {
            listener.onError(MainApplication.getInstance().getString(R.string.speech_xmly_notinstalled));
            EventCenter eventCenter = new EventCenter(1400, "xmly_login_none");
            EventBus.getDefault().post(eventCenter);
            return task;
        }
        String name = request.getTitle();
        String[] keywrods = request.getKeywrods();
        String[] artist = request.getArtist();
        String album = request.getAlbum();
        String singer = "";
        // The singer is the first artist, falling back to the album. For example, artist ["", "x"]
        // with album "y" gives singer "y", and a null artist array with album "y" also gives "y".
        if (artist != null && artist.length != 0) {
            if (!TextUtils.isEmpty(artist[0])) {
                singer = artist[0];
            } else if (!TextUtils.isEmpty(album)) {
                singer = album;
            }
        } else if (!TextUtils.isEmpty(album)) {
            singer = album;
        }
        L.d(TAG, "name = " + name
                + "\nkeywords = " + (keywrods == null ? "null" : Arrays.asList(keywrods))
                + "\nartist = " + (artist == null ? "null" : Arrays.asList(artist))
                + "\nalbum = " + album
                + "\nsinger = " + singer);
        // If either the dispatcher or the listener is null, the task is returned and no callback
        // ever fires.
        if (xmlyMusicDispatcher != null && listener != null) {
            final ITmpDataMediaSearchResult result = new ITmpDataMediaSearchResult();
            // The result is refreshed from the action listener first, so the callbacks below
            // update the current result object.
            this.result = actionListener.getResult();
            String keyword = (keywrods != null && keywrods.length != 0) ? keywrods[0] : "";
            xmlyMusicDispatcher.search(keyword, name, singer, this.model, this.result, new XmlyMusicDispatcher.SearchListener() {
                @Override
                public void success(MusicSpeechModel model) {
                    stopMusicByCar();
                    // After the 300 ms delay the search outcome is copied and reported only if the
                    // task is not in taskList. resultCode is set to Succeed and taskList is
                    // cleared either way.
                    CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(() -> {
                        if (!taskList.contains(task)) {
                            TxzAudioPlayer.this.model.setAudioAlbum(model.getAudioAlbum());
                            TxzAudioPlayer.this.model.setAudioInfoList(model.getAudioInfoList());
                            TxzAudioPlayer.this.model.setPlayingPosition(model.getPlayingPosition());
                            TxzAudioPlayer.this.model.setMusicaction(model.getMusicaction());
                            TxzAudioPlayer.this.model.setSourceAction(model.getSourceAction());
                            TxzAudioPlayer.this.model.setType(model.getType());
                            TxzAudioPlayer.this.model.setSongList(model.getSongList());
                            // helper converts the updated model into the TXZ result before it is
                            // sent to the listener.
                            helper.parseResult(result, TxzAudioPlayer.this.model);
                            listener.onResult(result);
                            TxzAudioPlayer.this.result.ttsString = "";
                        }
                        TxzAudioPlayer.this.result.resultCode = VoiceSlaver.ProcessResultCode.Succeed;
                        taskList.clear();
                    }, 300);
                }

                @Override
                public void faild() {
                    // On failure the listener still gets the empty result, while the voice result
                    // is marked Fail and given an error reply.
                    listener.onResult(result);
                    TxzAudioPlayer.this.result.resultCode = VoiceSlaver.ProcessResultCode.Fail;
                    TxzAudioPlayer.this.result.ttsString = "搜索出现错误";
                }
            });
        }
        return task;
    }

    @Override
    public void cancelSearch(ITmpCancelableTask iTmpCancelableTask) {
        super.cancelSearch(iTmpCancelableTask);
    }

    @Override
    public ITmpDataMediaItemInfo getPlayingMediaInfo() {
        // Always null, so no playing-item details are reported back.
        return null;
    }

}
