package net.fennora.sytaren.speech.slaver;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.regex.Pattern;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;

/**
 * Says the time or the date.
 */
public class SlaverTime extends VoiceSlaver {
    private static final Pattern TIME = Pattern.compile("(现在)?(几点|几点了|什么时间|时间是多少|报时)");
    private static final Pattern DATE = Pattern.compile("(今天)?(几号|几月几号|星期几|礼拜几|什么日子|日期)");
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    public SlaverTime() {
        super(MainApplication.getInstance());
    }

    @Override
    public float getProcessCertainty(@NonNull SRData data) {
        String text = data.getRawText();
        return TIME.matcher(text).find() || DATE.matcher(text).find() ? 1f : 0f;
    }

    @NonNull
    @Override
    public ProcessResult process(@NonNull SRData data, boolean fromVoice) {
        Calendar c = Calendar.getInstance();
        String tts;
        if (TIME.matcher(data.getRawText()).find()) {
            tts = "现在是" + c.get(Calendar.HOUR_OF_DAY) + "点" + c.get(Calendar.MINUTE) + "分";
        } else {
            tts = "今天是" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日，星期"
                    + WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
        }
        return new SimpleResult(ProcessResultCode.Succeed, tts, true, null);
    }
}
