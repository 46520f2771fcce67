package net.fennora.sytaren.speech.slaver;

import android.content.Context;
import android.media.AudioManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Pattern;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;

/**
 * Plain commands, in a voice session or as wake-free words: volume up, down, mute, and back on
 * the car screen.
 */
public class SlaverCMDS extends VoiceSlaver {
    private static final Pattern VOLUME_UP = Pattern.compile("^(把)?(音量|声音)(调|开)?(大|高)(一?点)?$|^大声(一?点)?$");
    private static final Pattern VOLUME_DOWN = Pattern.compile("^(把)?(音量|声音)(调|开)?(小|低)(一?点)?$|^小声(一?点)?$");
    private static final Pattern MUTE = Pattern.compile("^静音$");
    private static final Pattern BACK = Pattern.compile("^(返回|返回上一页|上一页)$");

    public SlaverCMDS(@NonNull Context context) {
        super(context);
    }

    @Nullable
    private Runnable action(String text) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (VOLUME_UP.matcher(text).matches()) {
            return () -> am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
        } else if (VOLUME_DOWN.matcher(text).matches()) {
            return () -> am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
        } else if (MUTE.matcher(text).matches()) {
            return () -> am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
        } else if (BACK.matcher(text).matches()) {
            return () -> CBThreadPoolExecutor.runOnMainThread(() -> LayerManager.get().onBackPressed());
        }
        return null;
    }

    @Override
    public float getProcessCertainty(@NonNull SRData data) {
        return action(data.getRawText()) != null ? 1f : 0f;
    }

    @NonNull
    @Override
    public ProcessResult process(@NonNull SRData data, boolean fromVoice) {
        Runnable r = action(data.getRawText());
        return new SimpleResult(r == null ? ProcessResultCode.None : ProcessResultCode.Succeed, "好的", true, r);
    }

    @Nullable
    @Override
    public ProcessResult dispatchMvw(String command) {
        Runnable r = action(command);
        return r == null ? null : new SimpleResult(ProcessResultCode.Succeed, null, true, r);
    }
}
