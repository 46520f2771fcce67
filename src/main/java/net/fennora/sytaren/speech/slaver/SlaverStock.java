package net.fennora.sytaren.speech.slaver;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.regex.Pattern;

import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;

/**
 * Takes stock questions; the app has no quote service, so it says so rather than letting
 * another processor guess.
 */
public class SlaverStock extends VoiceSlaver {
    private static final Pattern STOCK = Pattern.compile("股票|股价|大盘|指数|涨了多少|跌了多少");

    public SlaverStock(@NonNull Context context) {
        super(context);
    }

    @Override
    public float getProcessCertainty(@NonNull SRData data) {
        return STOCK.matcher(data.getRawText()).find() ? 0.9f : 0f;
    }

    @NonNull
    @Override
    public ProcessResult process(@NonNull SRData data, boolean fromVoice) {
        return new SimpleResult(ProcessResultCode.Fail, "暂时不能查询股票行情", true, null);
    }
}
