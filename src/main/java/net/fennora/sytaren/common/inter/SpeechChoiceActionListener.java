package net.fennora.sytaren.common.inter;

/**
 * The voice page's side of a spoken choice.
 */
public interface SpeechChoiceActionListener {

    /** Where the voice page is shown: 2 means the phone. */
    interface VoicePageTypeListener {
        int getPageVoiceType();
    }
}
