package net.fennora.sytaren.bridge;

import android.os.Bundle;

import androidx.annotation.Nullable;

import net.fennora.sytaren.common.inter.SpeechChoiceActionListener;

/**
 * What the common code asks of the speech module.
 */
public interface VoiceBridgeInterface {

    /** Speaks the text; type 0 speaks at once, 1 after what is being spoken. */
    void tts(int type, String text);

    void tts(int type, int textResId);

    /** Speaks a page-turn hint for the wheel remote. */
    void ttsDirection(String text);

    /** A voice session is open. */
    boolean isSpeechAlive();

    /** Opens the voice page (from: -1 any; page: where, 2 the phone; extras for the session). */
    void showSpeechDialog(int from, int page, @Nullable Bundle extras);

    void dismissSpeechDialog();

    void registerSpeechChoiceAction(SpeechChoiceActionListener listener);

    void unRegisterMulSpeechChoiceAction(SpeechChoiceActionListener listener);

    /** A phone call rings or runs: no voice session can start then. */
    default boolean isCalling() {
        android.content.Context context = net.fennora.sytaren.common.base.MainApplication.getInstance();
        return net.fennora.sytaren.common.utils.PhoneListenerUtils.getInstance(context).isIncoming()
                || net.fennora.sytaren.common.utils.PhoneListenerUtils.getInstance(context).isOutcoming();
    }
}
