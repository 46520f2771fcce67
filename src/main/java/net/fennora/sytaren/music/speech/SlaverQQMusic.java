package net.fennora.sytaren.music.speech;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fennora.sytaren.music.qq.QQConstant;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;
import net.fennora.sytaren.speech.slaver.SimpleResult;

/**
 * Words for the QQ Music app: "打开QQ音乐" starts it, "QQ音乐下一首" (play, pause, next, previous)
 * goes to it as a media key, which the app's media session takes.
 */
public class SlaverQQMusic extends VoiceSlaver {
    private static final Pattern OPEN = Pattern.compile("^(打开|启动|播放)(QQ|qq)音乐[。！!]?$");
    private static final Pattern CONTROL = Pattern.compile("^(QQ|qq)音乐(播放|继续播放|暂停|下一首|上一首)[。！!]?$");

    public SlaverQQMusic(@NonNull Context context) {
        super(context);
    }

    static int keyOf(@Nullable String text) {
        Matcher m = text == null ? null : CONTROL.matcher(text);
        if (m == null || !m.matches()) {
            return 0;
        }
        switch (m.group(2)) {
            case "暂停":
                return KeyEvent.KEYCODE_MEDIA_PAUSE;
            case "下一首":
                return KeyEvent.KEYCODE_MEDIA_NEXT;
            case "上一首":
                return KeyEvent.KEYCODE_MEDIA_PREVIOUS;
            default:
                return KeyEvent.KEYCODE_MEDIA_PLAY;
        }
    }

    @Override
    public float getProcessCertainty(@NonNull SRData data) {
        String text = data.getRawText();
        return text != null && (OPEN.matcher(text).matches() || keyOf(text) != 0) ? 1f : 0f;
    }

    @NonNull
    @Override
    public ProcessResult process(@NonNull SRData data, boolean fromVoice) {
        String text = data.getRawText() == null ? "" : data.getRawText();
        int key = keyOf(text);
        if (key != 0) {
            return new SimpleResult(ProcessResultCode.Succeed, null, true, () -> {
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                long now = SystemClock.uptimeMillis();
                am.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, key, 0));
                am.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, key, 0));
            });
        }
        if (!OPEN.matcher(text).matches()) {
            return new SimpleResult(ProcessResultCode.None, null, true, null);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(QQConstant.QQ_PCK);
        if (launch == null) {
            return new SimpleResult(ProcessResultCode.Fail, "没有安装QQ音乐", true, null);
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return new SimpleResult(ProcessResultCode.Succeed, "好的", true, () -> context.startActivity(launch));
    }
}
