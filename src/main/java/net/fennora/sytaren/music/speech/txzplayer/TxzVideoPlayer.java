/*
 * Video control player that plugs into TxzBasePlayer under the name "TxzVideoPlayer". Its search,
 * media-info and item-play methods do no work. It declares no player type ids. Biz actions go
 * unchanged to the base class.
 */
package net.fennora.sytaren.music.speech.txzplayer;

import net.fennora.sytaren.music.speech.SlaverNewMusic;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.txz.tmp.ITmpCancelableTask;
import net.fennora.sytaren.speech.txz.tmp.ITmpDataMediaItem;
import net.fennora.sytaren.speech.txz.tmp.ITmpDataMediaItemInfo;
import net.fennora.sytaren.speech.txz.tmp.ITmpDataMediaSearchRequest;
import net.fennora.sytaren.speech.txz.tmp.ITmpMediaSearchListener;
import net.fennora.sytaren.speech.txz.tmp.ITmpVideoPlayer;

/**
 * @Description: 用来控制视频
 */
public class TxzVideoPlayer extends TxzBasePlayer implements ITmpVideoPlayer {
    public static final String TAG = "TxzVideoPlayer";

    public TxzVideoPlayer(TxzMusicTools.TxzMusicSlaverActionListener listener) {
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
    public void play(ITmpDataMediaItem mediaItem) {

    }

    @Override
    public void cancelSearch(ITmpCancelableTask task) {
    }

    @Override
    public int[] getPlayerType() {
        // An empty array means this player claims no type id.
        return new int[0];
    }

    @Override
    public String getName() {
        return "TxzVideoPlayer";
    }

    @Override
    public boolean doActionForBiz(SRData sr, SlaverNewMusic.SlaverMusicResult result, int doActionForBiz) {
        // Passes the arguments straight to TxzBasePlayer; unlike the radio player, the
        // disable-reason query is not overridden at all.
        return super.doActionForBiz(sr, result, doActionForBiz);
    }

}
