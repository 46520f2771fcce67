/*
 * Bluetooth music player for voice actions that accepts the single action code 10003. Open and
 * play first try a TxzACMTools action, and they fall back to the base class behaviour only when
 * that action returns false.
 */
package net.fennora.sytaren.music.speech.txzplayer;

import net.fennora.sytaren.music.speech.SlaverNewMusic;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.txz.tmp.ITmpMusicPlayer;
import net.fennora.sytaren.speech.txz.tools.TxzACMTools;

/**
 * 蓝牙音乐：打开和播放先交给TxzACMTools处理，失败时走默认流程
 */

public class TxzMusicBluetoothPlayer extends TxzBasePlayer implements ITmpMusicPlayer {
    public TxzMusicBluetoothPlayer(TxzMusicTools.TxzMusicSlaverActionListener actionListener) {
        super(actionListener);
    }

    @Override
    public int[] getPlayerType() {
        return new int[]{10003};
    }

    @Override
    public String getName() {
        return "TxzMusicBluetoothPlayer";
    }

    @Override
    public String getDisableReasonForBiz(int action, boolean showNotice) {
        // Only 10003 returns null here; every other code is decided by the base class.
        if (action == 10003) {
            return null;
        } else {
            return super.getDisableReasonForBiz(action, showNotice);
        }
    }

    @Override
    public boolean open(SRData srData, SlaverNewMusic.SlaverMusicResult musicResult) {
        TxzACMTools bluetoothTools = TxzACMTools.getInstance(context);
        String skill = "打开蓝牙音乐";
        if (bluetoothTools.doAction(skill)) {
            // A handled open returns false while a handled play returns true; both fall through to
            // super only when doAction returns false.
            return false;
        }
        return super.open(srData, musicResult);
    }

    @Override
    public boolean play(SRData srData, SlaverNewMusic.SlaverMusicResult musicResult) {
        TxzACMTools bluetoothTools = TxzACMTools.getInstance(context);
        String skill = "播放蓝牙音乐";
        if (bluetoothTools.doAction(skill)) {
            return true;
        }
        return super.play(srData, musicResult);
    }
}
