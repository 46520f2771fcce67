package net.fennora.sytaren.speech.slaver;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.regex.Pattern;

import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;

/**
 * Turns voice wake-up on or off by voice.
 */
public class SlaverMVW extends VoiceSlaver {
    private static final Pattern ON = Pattern.compile("(打开|开启)(语音)?唤醒");
    private static final Pattern OFF = Pattern.compile("(关闭|关掉)(语音)?唤醒");

    public SlaverMVW(@NonNull Context context) {
        super(context);
    }

    @Override
    public float getProcessCertainty(@NonNull SRData data) {
        String text = data.getRawText();
        return ON.matcher(text).find() || OFF.matcher(text).find() ? 1f : 0f;
    }

    @NonNull
    @Override
    public ProcessResult process(@NonNull SRData data, boolean fromVoice) {
        boolean on = ON.matcher(data.getRawText()).find();
        return new SimpleResult(ProcessResultCode.Succeed, on ? "语音唤醒已打开" : "语音唤醒已关闭", true,
                () -> EngineManager.getSettings().setSpeechWakeup(on));
    }
}
