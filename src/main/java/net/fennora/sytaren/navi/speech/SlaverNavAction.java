package net.fennora.sytaren.navi.speech;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.speech.MvWDispatcher;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.mvw.MVWListener;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;
import net.fennora.sytaren.speech.slaver.SimpleResult;

/**
 * Map words said in a voice session ("放大地图", "打开路况", "3D模式"...) go to the page shown on the
 * car (the map layers answer them as MVWListener), as they do when said without the wake word.
 */
public class SlaverNavAction extends VoiceSlaver {

    public SlaverNavAction() {
        super(MainApplication.getInstance());
    }

    @Nullable
    private static MVWListener page() {
        Layer top = LayerManager.get().getTopExcludeSpeech();
        return top instanceof MVWListener ? (MVWListener) top : null;
    }

    /**
     * Sure for the page's own words; below the other processors for any other text while a page
     * that answers words is shown.
     */
    @Override
    public float getProcessCertainty(@NonNull SRData data) {
        MVWListener page = page();
        if (page == null || data.getRawText() == null) {
            return 0f;
        }
        List<String> words = page.getMvwWords();
        return words != null && words.contains(data.getRawText()) ? 1f : 0.3f;
    }

    @NonNull
    @Override
    public ProcessResult process(@NonNull SRData data, boolean fromVoice) {
        MVWListener page = page();
        if (page != null && page.mvwSuccess(data.getRawText(), new MvWDispatcher.PageInterceptor())) {
            return new SimpleResult(ProcessResultCode.Succeed, "好的", true, null);
        }
        return new SimpleResult(ProcessResultCode.None, null, true, null);
    }
}
