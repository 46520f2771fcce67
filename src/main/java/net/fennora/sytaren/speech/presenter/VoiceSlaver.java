package net.fennora.sytaren.speech.presenter;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Pattern;

import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.SpeechSource;
import net.fennora.sytaren.speech.inter.TxzBusiness;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.tts.TTS_SPEAK_LEVEL;

/**
 * A voice processor: it rates how sure it is that a recognised text is for it, handles the text
 * when chosen, and may answer wake-free words (dispatchMvw). SpeechBridge registers the app's
 * processors with the voice session and the engine.
 */
public abstract class VoiceSlaver {
    /**
     * What the session does with a result. VoicePresenter switches on the ordinals: 1 and 13
     * speak and go on listening, 2 (done) and 11 (failed) speak and end unless the result keeps
     * the session, 4 and 5 end the session (5 as the last turn), 6 and 7 open a fragment or layer,
     * 8 a dialog, 9 shows a multi-select list, 10 turns its page, 12 runs a last action; 0 and 3
     * are only logged.
     */
    public enum ProcessResultCode {
        None, TTS, Succeed, Ignore, Exit, LastExit, Fragment, Layer, Dialog, MultiSelect, MultiRefresh,
        Fail, LastAction, TTSContinue
    }

    /**
     * What a processor did with a text: what to say, whether the session ends, what to show,
     * and the action to run once the answer is spoken.
     */
    public abstract static class ProcessResult {
        public boolean clearXFSession;
        @Nullable
        private FinishListener finishListener;

        public interface FinishListener {
            void onFinish(ProcessResult result);
        }

        @NonNull
        public abstract ProcessResultCode getResult();

        @Nullable
        public String getTTS() {
            return null;
        }

        public boolean isExit() {
            return true;
        }

        @Nullable
        public Object getObject() {
            return null;
        }

        public int getSelectedIndexFromDialog() {
            return -1;
        }

        public boolean isReplaceFragment() {
            return false;
        }

        public boolean isReplaceLayer() {
            return false;
        }

        public int getRefreshPage() {
            return 0;
        }

        @NonNull
        public TTS_SPEAK_LEVEL getTTSLevel() {
            return TTS_SPEAK_LEVEL.SELF;
        }

        @Nullable
        public Object getCustomObject() {
            return null;
        }

        @Nullable
        public Object getCustomItem() {
            return null;
        }

        @Nullable
        public Bundle getBundle() {
            return null;
        }

        public boolean switchECFront() {
            return false;
        }

        public boolean isCloseSpeechMulti() {
            return false;
        }

        public void setFinishListener(@Nullable FinishListener listener) {
            finishListener = listener;
        }

        /**
         * Runs the result's action, then tells the finish listener.
         */
        public void doAction() {
            FinishListener l = finishListener;
            if (l != null) {
                l.onFinish(this);
            }
        }
    }

    @NonNull
    protected final Context context;
    /**
     * The request this processor keeps as the context of the next turn, and when it was kept.
     */
    @Nullable
    protected SRData keepSRData;
    protected long lastProcessTime;

    public VoiceSlaver(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 0..1: how sure this processor is that data is meant for it.
     */
    public abstract float getProcessCertainty(@NonNull SRData data);

    @NonNull
    public abstract ProcessResult process(@NonNull SRData data, boolean fromVoice);

    @NonNull
    public SpeechSource getSource() {
        return SpeechSource.GLOBAL;
    }

    /**
     * Answers a wake-free word; null when the word is not this processor's.
     */
    @Nullable
    public ProcessResult dispatchMvw(String command) {
        return null;
    }

    /**
     * Makes this processor the context of the next turn; returns what to say.
     */
    @Nullable
    public String switchContext() {
        return null;
    }

    @Nullable
    public String getExecutableString(Context context) {
        return null;
    }

    public void newSession() {
    }

    public boolean supportKeepContext() {
        return false;
    }

    /**
     * Non-zero when text clashes with one of this processor's words.
     */
    public int isConflictWord(boolean fromVoice, String text) {
        return 0;
    }

    @NonNull
    public String getStatFriendlyName() {
        return getClass().getSimpleName();
    }

    @Nullable
    public TxzBusiness initSlaverTools() {
        return null;
    }

    /**
     * Runs r once the voice session is over (at once when none is open).
     */
    public void runOnVoiceDestroy(Runnable r) {
        VoicePresenter.getPresenter().addOnDestroy(r);
    }

    /**
     * The recognised text holds a phrase of pattern.
     */
    protected boolean matcherPattern(@NonNull Pattern pattern, @NonNull SRData data) {
        String text = data.getRawText();
        return text != null && pattern.matcher(text).find();
    }

    /**
     * The car's own assistant takes these commands (a Ni car, connected): the phone claims them
     * without acting.
     */
    protected boolean supportNiVoice() {
        PXCForCar car = PXCService.getInstance(context).getPXCForCar();
        return car.isConnecting() && car.isNiProduct();
    }

    /**
     * What to tell the driver this processor can do; empty when it has nothing to offer.
     */
    @NonNull
    public String getHelpTips(boolean bloodPw) {
        return "";
    }
}
