/*
 * Handles voice commands aimed at the xmly music source. play first asks the PXC service to
 * acquire the Bluetooth A2DP stream. It then marks the inherited model as a PLAY action with
 * source action 32, hands the result to the injected XmlyMusicDispatcher and clears the reply
 * text. close tears down the xmly screens and playback through closXmly. The player claims biz id
 * 10011 in two places: getPlayerType returns it, and getDisableReasonForBiz reports no disable
 * reason for it, while other ids fall back to TxzBasePlayer.
 */
package net.fennora.sytaren.music.speech.txzplayer;

import android.text.TextUtils;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.speech.MusicSpeechModel;
import net.fennora.sytaren.music.speech.SlaverNewMusic;
import net.fennora.sytaren.music.speech.dispatcher.XmlyMusicDispatcher;
import net.fennora.sytaren.music.ui.mirror.layer.MusicPlayingLayer;
import net.fennora.sytaren.music.ui.mirror.xmly.main.XmlyMusicFragmentLayer;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.txz.TxzBizDefault;
import net.fennora.sytaren.speech.txz.tmp.ITmpMusicPlayer;
import net.fennora.sytaren.utils.L;

/**
 * @Description: 用来控制喜马拉雅音乐的播放逻辑
 */
public class TxzMusicXMLYPlayer extends TxzBasePlayer implements ITmpMusicPlayer {

    public final String TAG = getClass().getSimpleName();
    /**
     * Supplied by the caller and used only by play to carry out the actual xmly playback.
     */
    public final XmlyMusicDispatcher xmlyMusicDispatcher;

    public TxzMusicXMLYPlayer(XmlyMusicDispatcher xmlyMusicDispatcher, TxzMusicTools.TxzMusicSlaverActionListener listener) {
        super(listener);
        this.xmlyMusicDispatcher = xmlyMusicDispatcher;
    }

    @Override
    public boolean open(SRData srData, SlaverNewMusic.SlaverMusicResult result) {
        // Opening only switches the speech page with asrPage and starts no playback; the method
        // returns false.
        TxzBizDefault.getInstance().asrPage(11);
        return false;
    }

    /**
     * Pops every layer only when the top non-speech layer is the xmly main fragment, or is the
     * playing layer while the current type is "xmly". Playback is stopped separately whenever the
     * type is "xmly", even when no layer was popped.
     */
    public final void closXmly() {
        L.d(TAG, "closXmly()");
        Layer topExcludeSpeech = LayerManager.get().getTopExcludeSpeech();
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (LayerManager.get().getTopExcludeSpeech() instanceof XmlyMusicFragmentLayer
                || ((topExcludeSpeech instanceof MusicPlayingLayer) && musicPlaying != null && TextUtils.equals(musicPlaying.getCurrentMusicType(), "xmly"))) {
            LayerManager.get().popAll();
        }
        if (musicPlaying != null && "xmly".equals(musicPlaying.getCurrentMusicType())) {
            stopMusicByCar();
        }
    }

    @Override
    public String getDisableReasonForBiz(int bizId, boolean logic) {
        // Returning null keeps biz id 10011, the same id getPlayerType declares, from ever being
        // reported as disabled by this player.
        if (bizId == 10011) {
            return null;
        } else {
            return super.getDisableReasonForBiz(bizId, logic);
        }
    }

    @Override
    public boolean play(SRData srData, SlaverNewMusic.SlaverMusicResult result) {
        L.d(TAG, "play()");
        //通知pxc获取蓝牙A2DP音频流
        PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().sendAcquireBtA2dpCommand("TxzMusicXMLYPlayer", MusicPlayerStatusManager.isOriginalPlaying());
        model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);
        model.setSourceAction(32);
        xmlyMusicDispatcher.dispatchPlay(result, srData, model);
        // Emptied after dispatch, so the result leaves this method with an empty reply string.
        result.ttsString = "";
        return false;
    }

    @Override
    public int[] getPlayerType() {
        return new int[]{10011};
    }

    @Override
    public String getName() {
        return "TxzMusicXMLYPlayer";
    }

    @Override
    public boolean close(SRData srData, SlaverNewMusic.SlaverMusicResult result) {
        closXmly();
        // Unlike open and play, close returns true.
        return true;
    }
}
