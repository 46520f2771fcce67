package net.fennora.sytaren.speech.asr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.speech.engine.SpeechEngine;
import net.fennora.sytaren.speech.iflytek.tmp.ITmpISRListener;
import net.fennora.sytaren.speech.iflytek.tmp.ITmplibisssr;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.utils.L;

import java.util.Arrays;

/**
 * The recognizer of a voice session, run on the engine's recognition library: audio is appended
 * while a turn listens, and the engine's text comes back to the session's ASRListener on the main
 * thread.
 */
public class EngineASR implements ITmpISRListener {
    private static final String TAG = "EngineASR";
    public static final int DOMAIN_GLOBAL = 0;
    public static final int DOMAIN_MULTI_SELECT = 1;

    @NonNull
    private final SpeechEngine engine;
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private volatile ASRListener listener;
    private volatile boolean created;
    private volatile boolean listening;

    public EngineASR(@NonNull SpeechEngine engine) {
        this.engine = engine;
    }

    private ITmplibisssr sr() {
        return engine.libisssr();
    }

    public void initASR(Context context, @NonNull ASRInitListener initListener) {
        int result = created ? 0 : sr().create("", this);
        if (result == 0) {
            created = true;
            initListener.asrInitSuccess();
        } else {
            initListener.asrInitFail(result);
        }
    }

    public void setASRListenerAndStartASR(boolean multiSelect, @NonNull ASRListener asrListener) {
        listener = asrListener;
        int result = sr().start(null, multiSelect ? DOMAIN_MULTI_SELECT : DOMAIN_GLOBAL, null);
        if (result != 0) {
            L.e(TAG, "start failed " + result);
            asrListener.asrError(result, null);
            return;
        }
        listening = true;
        asrListener.asrBegin();
    }

    /**
     * Audio recorded before the turn began (the wake word's tail) or while it listens.
     */
    public void setMVWBuffer(byte[] buffer, int offset, int length) {
        if (!listening || buffer == null) {
            return;
        }
        sr().appendAudioData(offset == 0 ? buffer : Arrays.copyOfRange(buffer, offset, offset + length), length);
    }

    public boolean isASR() {
        return listening;
    }

    /**
     * No more audio: the engine recognises what it has.
     */
    public void endASR() {
        if (listening) {
            sr().endAudioData();
        }
    }

    public void removeASRListener() {
        listener = null;
    }

    public void release() {
        if (listening) {
            listening = false;
            sr().stop();
        }
        if (created) {
            created = false;
            sr().destroy();
        }
    }

    public void clearSceneSession() {
        sr().resetSession();
    }

    public boolean canStartContinuousMode() {
        return created && !engine.supportTTSOnly();
    }

    @Override
    public void onResult(String text) {
        listening = false;
        handler.post(() -> {
            ASRListener l = listener;
            if (l == null) {
                return;
            }
            // Speech ended, then the text heard, then the result (asrSuccessSync hands it on to
            // asrSuccess itself).
            l.asrEnd();
            l.asrRecognize(text);
            SRData data = new SRData();
            data.setRc(0);
            data.setRawText(text);
            data.setRealRawText(text);
            l.asrSuccessSync(data);
        });
    }

    @Override
    public void onError(int code) {
        listening = false;
        handler.post(() -> {
            ASRListener l = listener;
            if (l != null) {
                l.asrError(code, null);
                l.asrEnd();
            }
        });
    }

    @Override
    public void onVolume(int volume) {
        handler.post(() -> {
            ASRListener l = listener;
            if (l != null) {
                l.asrVolume(volume);
            }
        });
    }
}
