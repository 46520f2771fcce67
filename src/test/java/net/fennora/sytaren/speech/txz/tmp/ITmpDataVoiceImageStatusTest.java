package net.fennora.sytaren.speech.txz.tmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The voice image status sent to the car: how a partial update merges into the current one. */
public class ITmpDataVoiceImageStatusTest {

    private static ITmpDataVoiceImageStatus status() {
        return new ITmpDataVoiceImageStatus(1, 1, 2, 2, "heard", true, "{\"full_words\":\"old\"}", true, "p", null);
    }

    private static ITmpDataVoiceImageStatus update(Integer asr, String asrInfo, Boolean speaking, String speakingInfo) {
        return new ITmpDataVoiceImageStatus(null, null, null, asr, asrInfo, speaking, speakingInfo, null, null, true);
    }

    @Test
    public void speakingTextIsReplacedOnlyByJsonWithWords() {
        ITmpDataVoiceImageStatus s = status();
        s.update(update(2, null, null, "{\"full_words\":\"\"}"), false);
        assertEquals("{\"full_words\":\"old\"}", s.getSpeaking_info());
        s.update(update(2, null, null, "not json"), false);
        assertEquals("{\"full_words\":\"old\"}", s.getSpeaking_info());
        s.update(update(2, "new", null, "{\"full_words\":\"new\"}"), false);
        assertEquals("{\"full_words\":\"new\"}", s.getSpeaking_info());
        assertEquals("new", s.getAsr_info());
        assertEquals(Boolean.TRUE, s.getIn_flow());
    }

    @Test
    public void finalListenAndStoppedSpeakingClearTheText() {
        ITmpDataVoiceImageStatus s = status();
        s.update(update(2, null, null, "{\"full_words\":\"x\"}"), true);
        assertNull(s.getSpeaking_info());

        s = status();
        s.update(update(null, null, false, null), false);
        assertFalse(s.getSpeaking());
        assertNull(s.getSpeaking_info());
        // speaking=false keeps asr, and a kept LISTEN keeps its text
        assertEquals(Integer.valueOf(2), s.getAsr());
        assertEquals("heard", s.getAsr_info());
    }

    @Test
    public void stoppedProcessingClearsItsTextAndStaysFalse() {
        ITmpDataVoiceImageStatus s = status();
        s.update(new ITmpDataVoiceImageStatus(null, null, null, 2, null, null, null, false, null, null), false);
        assertEquals(Boolean.FALSE, s.getProcessing());
        assertNull(s.getProcessing_info());
    }

    @Test
    public void aNullAsrClearsItUnlessSpeakingStops() {
        ITmpDataVoiceImageStatus s = status();
        s.update(update(null, null, null, null), false);
        assertNull(s.getAsr());
        assertNull(s.getAsr_info());
    }

    @Test
    public void theIdlePresetsHideAndFloatTheImage() {
        ITmpDataVoiceImageStatus s = status();
        s.update(ITmpDataVoiceImageStatus.CONST_HIDE_IDLE, false);
        assertEquals(Integer.valueOf(ITmpDataVoiceImageStatus.STATUS_LAYER_HIDE), s.getLayer());
        s.update(ITmpDataVoiceImageStatus.CONST_FLOAT_IDLE, false);
        assertEquals(Integer.valueOf(ITmpDataVoiceImageStatus.STATUS_LAYER_FLOAT), s.getLayer());
    }
}
