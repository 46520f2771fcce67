package net.fennora.sytaren.speech.presenter;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fennora.sytaren.speech.R;
import net.fennora.sytaren.speech.SpeechSource;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.utils.L;

/**
 * The processors of one voice session (SpeechBridge adds them when the session starts): a recognised text goes to the processor most sure of it
 * (the one holding a multi-select list first, then the context processor), and its result comes
 * back to VoicePresenter.
 */
class VoiceSession {
    private static final String TAG = "VoiceSession";
    private final Context context;
    private final List<VoiceSlaver> processors = new CopyOnWriteArrayList<>();
    /**
     * The processor whose list is being chosen from.
     */
    @Nullable
    private VoiceSlaver multiSelectSlaver;
    /**
     * The processor that the session was started for (switchContext).
     */
    @Nullable
    private VoiceSlaver contextSlaver;

    VoiceSession(@NonNull Context context) {
        this.context = context;
    }

    void addProcessor(@NonNull VoiceSlaver slaver) {
        if (!processors.contains(slaver)) {
            processors.add(slaver);
        }
    }

    void removeProcessor(@NonNull VoiceSlaver slaver) {
        processors.remove(slaver);
        if (multiSelectSlaver == slaver) {
            multiSelectSlaver = null;
        }
        if (contextSlaver == slaver) {
            contextSlaver = null;
        }
    }

    int getAllProcessorSize() {
        return processors.size();
    }

    void startNewSession() {
        multiSelectSlaver = null;
        for (VoiceSlaver slaver : processors) {
            slaver.newSession();
        }
    }

    boolean isMultiSelectSlaver(@NonNull VoiceSlaver slaver) {
        return multiSelectSlaver == slaver;
    }

    /**
     * Hands the session to the processor of source; returns its welcome.
     */
    @Nullable
    String switchContext(@NonNull SpeechSource source) {
        for (VoiceSlaver slaver : processors) {
            if (slaver.getSource() == source) {
                contextSlaver = slaver;
                return slaver.switchContext();
            }
        }
        return null;
    }

    @Nullable
    VoiceSlaver.ProcessResult asrSuccess(@NonNull SRData data, boolean multiSelect) {
        VoiceSlaver chosen = null;
        if (multiSelect && multiSelectSlaver != null) {
            chosen = multiSelectSlaver;
        } else {
            float best = 0f;
            if (contextSlaver != null && contextSlaver.supportKeepContext()) {
                best = contextSlaver.getProcessCertainty(data);
                if (best > 0f) {
                    chosen = contextSlaver;
                }
            }
            for (VoiceSlaver slaver : processors) {
                float c = slaver.getProcessCertainty(data);
                if (c > best) {
                    best = c;
                    chosen = slaver;
                }
            }
        }
        if (chosen == null) {
            L.d(TAG, "no processor for " + data.getRawText());
            return null;
        }
        L.d(TAG, chosen.getStatFriendlyName() + " takes " + data.getRawText());
        VoiceSlaver.ProcessResult result = chosen.process(data, true);
        if (result.getResult() == VoiceSlaver.ProcessResultCode.MultiSelect) {
            multiSelectSlaver = chosen;
        } else if (!multiSelect) {
            multiSelectSlaver = null;
        }
        return result;
    }

    /**
     * "None of them": the list closes and the session goes on.
     */
    @NonNull
    VoiceSlaver.ProcessResult denyAll() {
        multiSelectSlaver = null;
        final String tts = context.getString(R.string.speech_multi_dialog_cancel);
        return new VoiceSlaver.ProcessResult() {
            @NonNull
            @Override
            public VoiceSlaver.ProcessResultCode getResult() {
                return VoiceSlaver.ProcessResultCode.TTS;
            }

            @Override
            public String getTTS() {
                return tts;
            }

            @Override
            public boolean isExit() {
                return false;
            }
        };
    }

    @NonNull
    String getMulSelectHelpTips() {
        return context.getString(R.string.speech_multi_result_for_voice);
    }

    /**
     * What the processors can be asked.
     */
    @NonNull
    List<String> getTips() {
        List<String> tips = new ArrayList<>();
        for (VoiceSlaver slaver : processors) {
            String s = slaver.getExecutableString(context);
            if (!TextUtils.isEmpty(s)) {
                tips.add(s);
            }
        }
        return tips;
    }
}
