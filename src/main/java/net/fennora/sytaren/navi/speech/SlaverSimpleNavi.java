package net.fennora.sytaren.navi.speech;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fennora.sytaren.SlaverPage;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;
import net.fennora.sytaren.speech.slaver.SimpleResult;

/**
 * "回家", "去公司": the car plans the route to the stored home or company (or opens the page to
 * set it); "设置终点", "添加途经点" open the map's search for them. Each is a car page command.
 */
public class SlaverSimpleNavi extends VoiceSlaver {
    static final int PAGE_GO_HOME = 5;
    static final int PAGE_GO_COMPANY = 6;
    static final int PAGE_END_POINT = 8;
    static final int PAGE_WAY_POINT = 9;
    private static final Pattern WORDS = Pattern.compile("^(导航)?(回家|去公司|到公司|设置终点|添加途经点)[。！!]?$");

    public SlaverSimpleNavi(@NonNull Context context) {
        super(context);
    }

    static int pageOf(@Nullable String text) {
        Matcher m = text == null ? null : WORDS.matcher(text);
        if (m == null || !m.matches()) {
            return 0;
        }
        switch (m.group(2)) {
            case "回家":
                return PAGE_GO_HOME;
            case "设置终点":
                return PAGE_END_POINT;
            case "添加途经点":
                return PAGE_WAY_POINT;
            default:
                return PAGE_GO_COMPANY;
        }
    }

    @Override
    public float getProcessCertainty(@NonNull SRData data) {
        return pageOf(data.getRawText()) != 0 ? 1f : 0f;
    }

    @NonNull
    @Override
    public ProcessResult process(@NonNull SRData data, boolean fromVoice) {
        int page = pageOf(data.getRawText());
        if (page == 0) {
            return new SimpleResult(ProcessResultCode.None, null, true, null);
        }
        return new SimpleResult(ProcessResultCode.Succeed, "好的", true, () -> SlaverPage.executeCarPage(context, page));
    }
}
