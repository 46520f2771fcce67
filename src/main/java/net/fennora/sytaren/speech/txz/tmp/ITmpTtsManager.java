package net.fennora.sytaren.speech.txz.tmp;

import androidx.annotation.NonNull;

import java.util.List;

import kotlin.jvm.functions.Function2;

/**
 * Speech synthesis of the engine: voice models and speaking.
 */
public interface ITmpTtsManager {
    void setTTSModel(ITmpTTSTheme ttsModel);

    void getTTSModelList(@NonNull Function2<ITmpModelListError, List<ITmpTTSModel>, Void> callback);

    ITmpSetModelError setTTSModel(@NonNull ITmpTTSModel model);

    @NonNull
    ITmpTTSModel getCurTTSModel();

    ITmpCancelableTask doSpeak(String text, boolean append, ITmpTtsListener tts);

    boolean download(ITmpTTSModel model, ITmpDownloadListener listener);

    boolean cancelDownload(ITmpTTSModel model);

    void cancel(ITmpCancelableTask sayTask);

    boolean deleteDownload(ITmpTTSModel model);
}
