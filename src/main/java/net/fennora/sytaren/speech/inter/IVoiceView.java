package net.fennora.sytaren.speech.inter;

import java.util.List;

import net.fennora.sytaren.common.inter.SpeechChoiceActionListener;

/**
 * What a voice session shows: listening and volume, the text heard, the answer read out, the
 * choices of a multi-select list and the session's end; getPageVoiceType tells where it shows.
 */
public interface IVoiceView extends SpeechChoiceActionListener.VoicePageTypeListener {
    void onInit();

    void onDestroy();

    void monitoring(int volume);

    void monitorSelect(boolean select);

    void recognizing();

    void recognizedSuccess(String text);

    void recognized(String text, int code);

    void onlyReadAction(String tts);

    void supportAction(String rawText, String tts, Object customItem, List entries, int refreshPage, int selectedIndex);

    void unsupportAction(String rawText, String tts, int code, String tip);

    /**
     * Moves a multi-select list to page (or by offset); -1 when there is no such page.
     */
    int refreshMultiDialog(int page, int offset);

    void resetMultiDialog();

    /**
     * The list item the user picked by voice (-2: none, the list closes).
     */
    void speechSelect(int index);

    void hiddenSpeechImage();

    void dismissMyDialog();

    void actionComplete(boolean complete);
}
