/*
 * Radio control player that plugs into TxzBasePlayer under the name "TxzRadioPlayer". Its search,
 * media-info, AM/FM switching and item-play methods do no work. It declares no player type ids.
 * Biz actions and disable-reason queries go unchanged to the base class.
 */
package net.fennora.sytaren.music.speech.txzplayer;

import net.fennora.sytaren.music.speech.SlaverNewMusic;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.txz.tmp.ITmpCancelableTask;
import net.fennora.sytaren.speech.txz.tmp.ITmpDataMediaItem;
import net.fennora.sytaren.speech.txz.tmp.ITmpDataMediaItemInfo;
import net.fennora.sytaren.speech.txz.tmp.ITmpDataMediaSearchRequest;
import net.fennora.sytaren.speech.txz.tmp.ITmpMediaSearchListener;
import net.fennora.sytaren.speech.txz.tmp.ITmpRadioPlayer;

/**
 * @Description: 用来控制广播
 */
public class TxzRadioPlayer extends TxzBasePlayer implements ITmpRadioPlayer {
    public static final String TAG = "TxzRadioPlayer";

    public TxzRadioPlayer(TxzMusicTools.TxzMusicSlaverActionListener listener) {
        super(listener);
    }

    @Override
    public ITmpCancelableTask doSearch(ITmpDataMediaSearchRequest dataMediaSearchType, ITmpMediaSearchListener listener) {
        return null;
    }

    @Override
    public ITmpDataMediaItemInfo getPlayingMediaInfo() {
        return null;
    }

    @Override
    public void switchAM(float parseFrequency) {

    }

    @Override
    public void switchFM(float frequency) {

    }

    @Override
    public void play(ITmpDataMediaItem mediaItem) {

    }

    @Override
    public void cancelSearch(ITmpCancelableTask task) {

    }

    @Override
    public int[] getPlayerType() {
        // An empty array means this player claims no type id, unlike the xmly and news players,
        // which each return one.
        return new int[0];
    }

    @Override
    public String getName() {
        return "TxzRadioPlayer";
    }

    @Override
    public boolean doActionForBiz(SRData sr, SlaverNewMusic.SlaverMusicResult result, int doActionForBiz) {
        // Passes the arguments straight to TxzBasePlayer, so biz actions behave exactly as the
        // base class defines.
        return super.doActionForBiz(sr, result, doActionForBiz);
    }

    @Override
    public String getDisableReasonForBiz(int bizId, boolean hasPlayer) {
        // No id is special-cased here, unlike the xmly and news players, which return null for
        // their own id.
        return super.getDisableReasonForBiz(bizId, hasPlayer);
    }
}
