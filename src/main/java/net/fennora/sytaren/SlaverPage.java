package net.fennora.sytaren;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fennora.sytaren.common.base.IBaseActivityImpl;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.mirror.VirtualScreenRootView;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;
import net.fennora.sytaren.speech.slaver.SimpleResult;
import net.fennora.sytaren.utils.L;

/**
 * Opens a page of the car screen by voice ("打开导航", "回到首页"...), in a voice session or as a
 * wake-free word: the page code goes to the car root view's onExecuteSlaverPage.
 */
public class SlaverPage extends VoiceSlaver {
    private static final String TAG = "SlaverPage";
    public static final int PAGE_NAVI = 1;
    public static final int PAGE_MUSIC = 2;
    public static final int PAGE_TALKIE = 4;
    public static final int PAGE_HOME = 7;
    public static final int PAGE_XMLY = 11;
    public static final int PAGE_RADIO = 13;
    public static final int PAGE_LOCAL_MUSIC = 14;

    private static final Pattern OPEN = Pattern.compile("^(打开|进入|切换到|回到|返回)?(导航|地图|音乐|对讲|车队|首页|主页|桌面|喜马拉雅|电台|收音机|本地音乐)(页面|界面)?[。！!]?$");

    public SlaverPage(@NonNull Context context) {
        super(context);
    }

    static int pageOf(@Nullable String text) {
        if (text == null) {
            return 0;
        }
        Matcher m = OPEN.matcher(text);
        if (!m.matches()) {
            return 0;
        }
        switch (m.group(2)) {
            case "导航":
            case "地图":
                return PAGE_NAVI;
            case "音乐":
                return PAGE_MUSIC;
            case "对讲":
            case "车队":
                return PAGE_TALKIE;
            case "首页":
            case "主页":
            case "桌面":
                return PAGE_HOME;
            case "喜马拉雅":
                return PAGE_XMLY;
            case "电台":
            case "收音机":
                return PAGE_RADIO;
            default:
                return PAGE_LOCAL_MUSIC;
        }
    }

    /**
     * Runs the page command on the car screen; false when no car screen is shown.
     */
    public static boolean executeCarPage(@NonNull Context context, int page) {
        View root = IBaseActivityImpl.getInstance(context).getDisplayRootView(MediaProjectService.getInstance().getDefaultDisplayId());
        if (!(root instanceof VirtualScreenRootView)) {
            L.e(TAG, "no car screen for page " + page);
            return false;
        }
        ((VirtualScreenRootView) root).onExecuteSlaverPage(page);
        return true;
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
        return new SimpleResult(ProcessResultCode.Succeed, "好的", true, () -> executeCarPage(context, page));
    }

    @Nullable
    @Override
    public ProcessResult dispatchMvw(String command) {
        int page = pageOf(command);
        return page == 0 ? null : new SimpleResult(ProcessResultCode.Succeed, null, true, () -> executeCarPage(context, page));
    }
}
