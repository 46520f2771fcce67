/*
 * Turns a voice request into a radio playback plan, then starts it. dispatchPlay records the plan
 * on the shared MusicSpeechModel: the spoken reply, the PLAY action and a source action chosen
 * from the recognised text. play later reads that model. Source action 512 means a named radio
 * item was spoken, and play passes the stored keyword to KeywordTrack. Otherwise play resumes the
 * current radio list or falls back to the network item.
 */
package net.fennora.sytaren.music.speech.dispatcher;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.constant.EventConstants;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.speech.MusicSpeechModel;
import net.fennora.sytaren.music.speech.SlaverNewMusic;
import net.fennora.sytaren.music.utils.KeywordTrack;
import net.fennora.sytaren.music.utils.TrafficRemindManager;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.PermissionCheck;

import org.greenrobot.eventbus.EventBus;

public class RadioMusicDispatcher extends BaseMusicDispatcher {
    /**
     * Anchored with $, so it matches only when the raw text ends with one of the three item words;
     * the matched word becomes the model keyword.
     */
    public static Pattern mItemRadio = Pattern.compile("(本地台|网络台|最近收听)$");
    public static final String TAG = "RadioMusicDispatcher";

    public RadioMusicDispatcher(Context context) {
        super(context);
    }

    @Override
    public boolean search(@NonNull String singer, @Nullable String songName, @Nullable String titile, @NonNull MusicSpeechModel model, @NonNull SlaverNewMusic.SlaverMusicResult result) {
        // Returns false, so this dispatcher never takes over a search.
        return false;
    }

    @Override
    public boolean dispatchPlayException(@NonNull SlaverNewMusic.SlaverMusicResult result, @NonNull SRData srData, @NonNull MusicSpeechModel model) {
        return false;
    }

    @NonNull
    @Override
    public String getMusicType() {
        return "radio";
    }

    @Override
    public void dispatchPlay(@NonNull SlaverNewMusic.SlaverMusicResult result, @NonNull SRData srData, @NonNull MusicSpeechModel model) {
        result.resultCode = VoiceSlaver.ProcessResultCode.Succeed;
        // The location check runs only when a top activity exists, because that activity supplies
        // the reply string; with no activity, dispatch goes on without the permission check.
        Context activity = ActivityStackManager.getInstance().getTopActivity();
        if (activity != null && !PermissionCheck.checkPermissionGrant(Manifest.permission.ACCESS_FINE_LOCATION)) {
            int locaterror = PermissionCheck.isPhone() ? R.string.please_open_location_permission : R.string.please_open_location_permission_on_phone;
            result.ttsString = activity.getString(locaterror);
            model.setMusicaction(MusicSpeechModel.MUSICACTION.LOCATION_PERMISSION);
            result.resultCode = VoiceSlaver.ProcessResultCode.Succeed;
            return;
        }
        // On mobile data with a traffic reminder due, the reply becomes the traffic notice and the
        // reminder is flagged as spoken; otherwise the normal executable reply is used.
        if (NetUtils.isMobileNetwork(MainApplication.getInstance()) && TrafficRemindManager.get().isNeedRemind()) {
            TrafficRemindManager.get().setSpeechRemind(true);
            result.ttsString = MainApplication.getInstance().getString(R.string.speech_music_not_wifi_notice_qq);
        } else {
            result.ttsString = getExecutableString();
        }
        // The three branches pick the source action: 512 for a named item (also clearing the reply
        // so nothing is spoken), 0 when matchFocus holds, and 16 otherwise.
        Matcher matcher = mItemRadio.matcher(srData.getRawText());
        if (matcher.find()) {
            String value = matcher.group();
            model.setKeyWord(value);
            model.setSourceAction(512);
            model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);
            result.ttsString = "";
        } else if (matchFocus()) {
            model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);
            model.setSourceAction(0);
        } else {
            model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);
            model.setSourceAction(16);
        }
        // pauseCarResumeIfNeed is skipped on the two channels checked here.
        if (!ChannelUtil.isJSBD28Channel() && !ChannelUtil.isJSBD30Channel()) {
            pauseCarResumeIfNeed(model);
        }
    }

    @Override
    public boolean dispatchMvwException(@NonNull SlaverNewMusic.SlaverMusicResult result, @NonNull String srText, @NonNull MusicSpeechModel model) {
        return false;
    }

    @Override
    public boolean dispatchMvwPlayMusicException(@NonNull SlaverNewMusic.SlaverMusicResult result, @NonNull String srText, @NonNull MusicSpeechModel model) {
        return false;
    }

    public final boolean isRadioPlayed() {
        // A radio counts as played once the preference key holds a non-empty string; a missing key
        // yields the null default, which reads as not played.
        return !TextUtils.isEmpty(SpMusicUtil.getString(mContext, "SP_RADIO_PLAYING_INFO", null));
    }

    @Override
    public void play(@NonNull MusicSpeechModel model) {
        // getPXCForCar is called before any branch, so it runs on every play.
        PXCService.getInstance(mContext).getPXCForCar();
        // Source action 512 is set by dispatchPlay only when the text named an item, so the stored
        // keyword is passed straight to KeywordTrack.
        if (model.containAction(512)) {
            KeywordTrack.asrRadioItem(model.getKeyWord());
        } else if (isRadioPlayed()) {
            MusicPlaying mPlayInfo = MusicPlayingManager.get().getMusicPlaying();
            // With no current MusicPlaying, nothing is played in this branch.
            if (mPlayInfo != null) {
                mPlayInfo.checkAndSetMusicType("radio");
                // An empty audio list cannot be resumed, so non-random playback of the network
                // item starts instead. Otherwise the existing list resumes and a list-change event
                // is posted.
                if (mPlayInfo.getAudioInfoList().size() == 0) {
                    KeywordTrack.isRandom = false;
                    KeywordTrack.asrRadioItem("网络台");
                } else {
                    mPlayInfo.playResume("ASR");
                    EventBus.getDefault().post(EventConstants.MUSIC_SPEECH_CHANGE_AUDIOLIST.VALUE);
                }
            }
        } else {
            KeywordTrack.isRandom = false;
            KeywordTrack.asrRadioItem("网络台");
        }
    }
}
