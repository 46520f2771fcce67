package net.fennora.sytaren.speech.txz.tools;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import net.fennora.sytaren.utils.L;

/**
 * Runs a spoken media skill ("暂停播放", "播放蓝牙音乐", ...) on the player that holds the phone's
 * media session (QQ Music, Bluetooth music), by its media key. doAction is false for a skill it
 * does not know, and the caller goes its own way.
 */
public class TxzACMTools {
    private static final String TAG = "TxzACMTools";
    private static TxzACMTools instance;
    private static final Map<String, Integer> SKILLS = new HashMap<>();

    static {
        SKILLS.put("暂停播放", KeyEvent.KEYCODE_MEDIA_PAUSE);
        SKILLS.put("继续播放", KeyEvent.KEYCODE_MEDIA_PLAY);
        SKILLS.put("打开蓝牙音乐", KeyEvent.KEYCODE_MEDIA_PLAY);
        SKILLS.put("播放蓝牙音乐", KeyEvent.KEYCODE_MEDIA_PLAY);
        SKILLS.put("下一首", KeyEvent.KEYCODE_MEDIA_NEXT);
        SKILLS.put("上一首", KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        SKILLS.put("停止播放", KeyEvent.KEYCODE_MEDIA_STOP);
    }

    private final AudioManager audioManager;

    public static synchronized TxzACMTools getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new TxzACMTools(context.getApplicationContext());
        }
        return instance;
    }

    private TxzACMTools(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean doAction(String skill) {
        Integer key = SKILLS.get(skill);
        if (key == null || audioManager == null) {
            L.d(TAG, "no skill " + skill);
            return false;
        }
        long now = SystemClock.uptimeMillis();
        audioManager.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, key, 0));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, key, 0));
        L.d(TAG, "doAction " + skill);
        return true;
    }
}
