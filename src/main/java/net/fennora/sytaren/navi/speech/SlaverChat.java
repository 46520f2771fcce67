package net.fennora.sytaren.navi.speech;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.regex.Pattern;

import net.fennora.sytaren.common.base.ImDispatcher;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;
import net.fennora.sytaren.speech.slaver.SimpleResult;

/**
 * The group talkie by voice: "我要说话" asks the group for the floor (as the wheel key does),
 * "结束说话" gives it back.
 */
public class SlaverChat extends VoiceSlaver {
    private static final Pattern START = Pattern.compile("^(我要|开始)?(说话|对讲|讲话)[。！!]?$");
    private static final Pattern STOP = Pattern.compile("^(结束|停止)(说话|对讲|讲话)[。！!]?$");

    public SlaverChat(@NonNull Context context) {
        super(context);
    }

    @Override
    public float getProcessCertainty(@NonNull SRData data) {
        String text = data.getRawText();
        return text != null && (START.matcher(text).matches() || STOP.matcher(text).matches()) ? 1f : 0f;
    }

    @NonNull
    @Override
    public ProcessResult process(@NonNull SRData data, boolean fromVoice) {
        String text = data.getRawText() == null ? "" : data.getRawText();
        ImDispatcher im = ImDispatcher.get();
        if (STOP.matcher(text).matches()) {
            return new SimpleResult(ProcessResultCode.Succeed, null, true, () -> im.stopSpeak(1, true));
        }
        if (!START.matcher(text).matches()) {
            return new SimpleResult(ProcessResultCode.None, null, true, null);
        }
        if (!im.isSelfOnline()) {
            return new SimpleResult(ProcessResultCode.Fail, "请登录进群后再试", true, null);
        }
        return new SimpleResult(ProcessResultCode.Succeed, null, true, () -> im.reqSpeak(2));
    }
}
